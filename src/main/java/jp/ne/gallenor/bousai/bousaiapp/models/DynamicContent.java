/*
 * Data holder for a switchable titled list of entries, each with an id, a title and a URL.
 */
package jp.ne.gallenor.bousai.bousaiapp.models;

import java.util.ArrayList;
import java.util.List;

public class DynamicContent {
    public boolean isEnable = false;
    public String title = "";
    public List<Content> contents = new ArrayList<>();

    public static class Content {
        public int id;
        public String title = "";
        public String url = "";
    }
}
