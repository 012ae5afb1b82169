/*
 * Turns an inflated layout's root view into its typed data-binding object. getDataBinder maps an
 * R.layout resource id to a small local number through INTERNAL_LAYOUT_ID_LOOKUP. It then checks
 * that the root view's tag equals that layout's layout/<name>_0 string before constructing the
 * matching binding class. getLayoutId makes the reverse trip from such a tag string back to the
 * resource id via InnerLayoutIdLookup, and convertBrIdToString names binding-variable ids through
 * InnerBrLookup. The local constants, INTERNAL_LAYOUT_ID_LOOKUP, the switch cases and
 * InnerLayoutIdLookup must all list the same seventeen layouts with the same tag strings, or
 * lookups for a layout will return null or throw.
 */
package jp.ne.gallenor.bousai;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ne.gallenor.bousai.databinding.CommonActivityCollapsingScrollBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedFabBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedNavBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedScrollBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedTabFabBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityHideScrollBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityHideTabFabBindingImpl;
import jp.ne.gallenor.bousai.databinding.CommonActivityHideTabNavBindingImpl;
import jp.ne.gallenor.bousai.databinding.FragmentFamilyMailBindingImpl;
import jp.ne.gallenor.bousai.databinding.FragmentJanpiBindingImpl;
import jp.ne.gallenor.bousai.databinding.FragmentRecyclerViewContainerBindingImpl;
import jp.ne.gallenor.bousai.databinding.FragmentRecyclerViewRefreshContainerBindingImpl;
import jp.ne.gallenor.bousai.databinding.FragmentWebContentBindingImpl;
import jp.ne.gallenor.bousai.databinding.GridItemInformationListBindingImpl;
import jp.ne.gallenor.bousai.databinding.PrefItemMessageBindingImpl;
import jp.ne.gallenor.bousai.databinding.PrefItemNamePhoneBindingImpl;

/**
 * Returns null for any layout id outside its own tables; ids belonging to the base-adapters
 * library are left to the mapper that collectDependencies hands back.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 17 with no gaps. 0 is kept free because SparseIntArray.get returns 0
   * for a key it does not hold, and getDataBinder reads 0 as an unknown layout.
   */
  private static final int LAYOUT_COMMONACTIVITYCOLLAPSINGSCROLL = 1;

  private static final int LAYOUT_COMMONACTIVITYFIXED = 2;

  private static final int LAYOUT_COMMONACTIVITYFIXEDFAB = 3;

  private static final int LAYOUT_COMMONACTIVITYFIXEDNAV = 4;

  private static final int LAYOUT_COMMONACTIVITYFIXEDSCROLL = 5;

  private static final int LAYOUT_COMMONACTIVITYFIXEDTABFAB = 6;

  private static final int LAYOUT_COMMONACTIVITYHIDESCROLL = 7;

  private static final int LAYOUT_COMMONACTIVITYHIDETABFAB = 8;

  private static final int LAYOUT_COMMONACTIVITYHIDETABNAV = 9;

  private static final int LAYOUT_FRAGMENTFAMILYMAIL = 10;

  private static final int LAYOUT_FRAGMENTJANPI = 11;

  private static final int LAYOUT_FRAGMENTRECYCLERVIEWCONTAINER = 12;

  private static final int LAYOUT_FRAGMENTRECYCLERVIEWREFRESHCONTAINER = 13;

  private static final int LAYOUT_FRAGMENTWEBCONTENT = 14;

  private static final int LAYOUT_GRIDITEMINFORMATIONLIST = 15;

  private static final int LAYOUT_PREFITEMMESSAGE = 16;

  private static final int LAYOUT_PREFITEMNAMEPHONE = 17;

  /**
   * Maps each R.layout resource id to its local number, with capacity 17 for the 17 entries put in
   * the static block.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Filled once when the class loads, so every lookup in getDataBinder sees all 17 entries.
    // Adding a layout needs a line here as well as a constant, a switch case and an
    // InnerLayoutIdLookup entry.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_collapsing_scroll, LAYOUT_COMMONACTIVITYCOLLAPSINGSCROLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_fixed, LAYOUT_COMMONACTIVITYFIXED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_fixed_fab, LAYOUT_COMMONACTIVITYFIXEDFAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_fixed_nav, LAYOUT_COMMONACTIVITYFIXEDNAV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_fixed_scroll, LAYOUT_COMMONACTIVITYFIXEDSCROLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_fixed_tab_fab, LAYOUT_COMMONACTIVITYFIXEDTABFAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_hide_scroll, LAYOUT_COMMONACTIVITYHIDESCROLL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_hide_tab_fab, LAYOUT_COMMONACTIVITYHIDETABFAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.common_activity_hide_tab_nav, LAYOUT_COMMONACTIVITYHIDETABNAV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.fragment_family_mail, LAYOUT_FRAGMENTFAMILYMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.fragment_janpi, LAYOUT_FRAGMENTJANPI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.fragment_recycler_view_container, LAYOUT_FRAGMENTRECYCLERVIEWCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.fragment_recycler_view_refresh_container, LAYOUT_FRAGMENTRECYCLERVIEWREFRESHCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.fragment_web_content, LAYOUT_FRAGMENTWEBCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.grid_item_information_list, LAYOUT_GRIDITEMINFORMATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.pref_item_message, LAYOUT_PREFITEMMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.ne.gallenor.bousai.R.layout.pref_item_name_phone, LAYOUT_PREFITEMNAMEPHONE);
  }

  /**
   * Builds the binding for a layout with a single root view. Example: layoutId
   * R.layout.fragment_janpi gives local id 11, the root tag must be layout/fragment_janpi_0, and a
   * FragmentJanpiBindingImpl wrapping that view is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any id not put in the static block comes back as 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip the tag check entirely and fall through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag fails here with a RuntimeException instead
      // of reaching the switch.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Tags are compared with String.equals, so a tag of another type, or with a suffix other
      // than _0, is rejected.
      switch(localizedLayoutId) {
        case  LAYOUT_COMMONACTIVITYCOLLAPSINGSCROLL: {
          // Tag and layout id must agree: a view tagged for a different layout that reaches this
          // case throws rather than being bound with the wrong class.
          if ("layout/common_activity_collapsing_scroll_0".equals(tag)) {
            return new CommonActivityCollapsingScrollBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_collapsing_scroll is invalid. Received: " + tag);
        }
        // Every remaining case follows the same pattern: an exact tag match builds the binding,
        // and anything else throws IllegalArgumentException naming the layout and the tag
        // received.
        case  LAYOUT_COMMONACTIVITYFIXED: {
          if ("layout/common_activity_fixed_0".equals(tag)) {
            return new CommonActivityFixedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_fixed is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYFIXEDFAB: {
          if ("layout/common_activity_fixed_fab_0".equals(tag)) {
            return new CommonActivityFixedFabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_fixed_fab is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYFIXEDNAV: {
          if ("layout/common_activity_fixed_nav_0".equals(tag)) {
            return new CommonActivityFixedNavBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_fixed_nav is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYFIXEDSCROLL: {
          if ("layout/common_activity_fixed_scroll_0".equals(tag)) {
            return new CommonActivityFixedScrollBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_fixed_scroll is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYFIXEDTABFAB: {
          if ("layout/common_activity_fixed_tab_fab_0".equals(tag)) {
            return new CommonActivityFixedTabFabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_fixed_tab_fab is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYHIDESCROLL: {
          if ("layout/common_activity_hide_scroll_0".equals(tag)) {
            return new CommonActivityHideScrollBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_hide_scroll is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYHIDETABFAB: {
          if ("layout/common_activity_hide_tab_fab_0".equals(tag)) {
            return new CommonActivityHideTabFabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_hide_tab_fab is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONACTIVITYHIDETABNAV: {
          if ("layout/common_activity_hide_tab_nav_0".equals(tag)) {
            return new CommonActivityHideTabNavBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_activity_hide_tab_nav is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAMILYMAIL: {
          if ("layout/fragment_family_mail_0".equals(tag)) {
            return new FragmentFamilyMailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_family_mail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTJANPI: {
          if ("layout/fragment_janpi_0".equals(tag)) {
            return new FragmentJanpiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_janpi is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECYCLERVIEWCONTAINER: {
          if ("layout/fragment_recycler_view_container_0".equals(tag)) {
            return new FragmentRecyclerViewContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recycler_view_container is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECYCLERVIEWREFRESHCONTAINER: {
          if ("layout/fragment_recycler_view_refresh_container_0".equals(tag)) {
            return new FragmentRecyclerViewRefreshContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recycler_view_refresh_container is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBCONTENT: {
          if ("layout/fragment_web_content_0".equals(tag)) {
            return new FragmentWebContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web_content is invalid. Received: " + tag);
        }
        case  LAYOUT_GRIDITEMINFORMATIONLIST: {
          if ("layout/grid_item_information_list_0".equals(tag)) {
            return new GridItemInformationListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for grid_item_information_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PREFITEMMESSAGE: {
          if ("layout/pref_item_message_0".equals(tag)) {
            return new PrefItemMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pref_item_message is invalid. Received: " + tag);
        }
        case  LAYOUT_PREFITEMNAMEPHONE: {
          if ("layout/pref_item_name_phone_0".equals(tag)) {
            return new PrefItemNamePhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pref_item_name_phone is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unknown layout ids, since each of the 17 known ids either returns a binding
    // or throws inside the switch.
    return null;
  }

  /**
   * Multi-root variant: views holds the root views of one layout, and only the tag of views[0] is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload; unknown ids go straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still gets null. Only
      // a missing tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Turns a root tag such as layout/fragment_janpi_0 back into R.layout.fragment_janpi, the id
   * that getDataBinder expects.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both yield 0, which INTERNAL_LAYOUT_ID_LOOKUP treats as no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the stored Integer. The null check comes first because unboxing null would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 has a name, _all; SparseArray.get returns null for every other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the base-adapters mapper so that the layouts and ids it covers are resolved there. The
   * list has capacity 1 for its single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps a binding-variable id to its name, mirroring BR with one entry: 0 to _all.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps a tag string to a resource id. Keys must be spelled exactly like the strings compared in
   * getDataBinder, so that a tag read from a view round-trips through getLayoutId and then
   * getDataBinder.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/common_activity_collapsing_scroll_0", jp.ne.gallenor.bousai.R.layout.common_activity_collapsing_scroll);
      sKeys.put("layout/common_activity_fixed_0", jp.ne.gallenor.bousai.R.layout.common_activity_fixed);
      sKeys.put("layout/common_activity_fixed_fab_0", jp.ne.gallenor.bousai.R.layout.common_activity_fixed_fab);
      sKeys.put("layout/common_activity_fixed_nav_0", jp.ne.gallenor.bousai.R.layout.common_activity_fixed_nav);
      sKeys.put("layout/common_activity_fixed_scroll_0", jp.ne.gallenor.bousai.R.layout.common_activity_fixed_scroll);
      sKeys.put("layout/common_activity_fixed_tab_fab_0", jp.ne.gallenor.bousai.R.layout.common_activity_fixed_tab_fab);
      sKeys.put("layout/common_activity_hide_scroll_0", jp.ne.gallenor.bousai.R.layout.common_activity_hide_scroll);
      sKeys.put("layout/common_activity_hide_tab_fab_0", jp.ne.gallenor.bousai.R.layout.common_activity_hide_tab_fab);
      sKeys.put("layout/common_activity_hide_tab_nav_0", jp.ne.gallenor.bousai.R.layout.common_activity_hide_tab_nav);
      sKeys.put("layout/fragment_family_mail_0", jp.ne.gallenor.bousai.R.layout.fragment_family_mail);
      sKeys.put("layout/fragment_janpi_0", jp.ne.gallenor.bousai.R.layout.fragment_janpi);
      sKeys.put("layout/fragment_recycler_view_container_0", jp.ne.gallenor.bousai.R.layout.fragment_recycler_view_container);
      sKeys.put("layout/fragment_recycler_view_refresh_container_0", jp.ne.gallenor.bousai.R.layout.fragment_recycler_view_refresh_container);
      sKeys.put("layout/fragment_web_content_0", jp.ne.gallenor.bousai.R.layout.fragment_web_content);
      sKeys.put("layout/grid_item_information_list_0", jp.ne.gallenor.bousai.R.layout.grid_item_information_list);
      sKeys.put("layout/pref_item_message_0", jp.ne.gallenor.bousai.R.layout.pref_item_message);
      sKeys.put("layout/pref_item_name_phone_0", jp.ne.gallenor.bousai.R.layout.pref_item_name_phone);
    }
  }
}
