/*
 * Keeps the FCM topic subscriptions in line with the quake and tsunami switches in lib prefs. A
 * Subscriber holds a set of topics to drop. toggleTopic removes a wanted topic from that set, or
 * subscribes to it if it is not there. After "android_manual" and each enabled topic have been
 * toggled, whatever is left in the set is unsubscribed. subscribeInBackground starts from an empty
 * set, so it only subscribes. unSubscribe seeds the set with the topics enabled at that moment for
 * a later subscribe. The first subscribe after install empties the set and records that it has
 * run.
 */
package jp.ne.gallenor.bousai.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import jp.ne.gallenor.bousai.G;

public class SubscribeHelper {
    public static String firstSubscribePrefKey = "pref.is.first.subscribe";
    public static String getFirstSubscribePrefKey () { return firstSubscribePrefKey; }

    public static boolean isFirstSubscribe () {
        return G.appPrefs.getBoolean(firstSubscribePrefKey, true);
    }

    public static void subscribeInBackground () {
        new Subscriber(new HashSet<>()).subscribe();
    }

    public static Subscriber unSubscribe () {
        Set<String> subscribeTopics = new HashSet<>();

        // Both switches default to true, the same defaults that subscribe uses.
        if (G.libPrefs.getBoolean("lib_pref_push_quake", true))
            subscribeTopics.add("android_earthquake");

        if (G.libPrefs.getBoolean("lib_pref_push_tsunami", true))
            subscribeTopics.add("android_tsunami");

        return new Subscriber(subscribeTopics);
    }

    public static class Subscriber {
        // topics still to unsubscribe from
        public Set<String> topics;

        public Subscriber(Set<String> newTopics) {
            this.topics = newTopics;
        }

        /**
         * A topic found in the set is only removed from it, so it escapes the unsubscribe loop
         * without being subscribed again.
         */
        public final void toggleTopic(String topic) {
            if(topics.contains(topic)) {
                topics.remove(topic);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        }

        /**
         * Example: seeded with {android_earthquake, android_tsunami}, then tsunami turned off.
         * Earthquake is removed from the set, android_manual is subscribed, and android_tsunami is
         * left to be unsubscribed.
         */
        public void subscribe() {

            // 初回購読時の処理
            if (isFirstSubscribe()) {
                // On the first run nothing is dropped, and every enabled topic is subscribed.
                topics.clear();
                G.appPrefs.setBoolean(getFirstSubscribePrefKey(), false);
            }

            toggleTopic("android_manual");

            if (G.libPrefs.getBoolean("lib_pref_push_quake", true))
                toggleTopic("android_earthquake");

            if (G.libPrefs.getBoolean("lib_pref_push_tsunami", true))
                toggleTopic("android_tsunami");

            for (String topic : topics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
    }
}
