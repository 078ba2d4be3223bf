/*
 * Resolves which binding class to build for an inflated layout. A layout resource id is turned
 * into a small internal index from 1 to 10, and that index selects a switch case. The root view's
 * tag must then match the layout's expected tag string before the binding is constructed. Two
 * static tables, filled once in the static initializer, are shared by every method: one maps
 * resource id to index, the other maps tag string back to resource id. Unknown layouts or tags
 * yield null or 0 rather than an error, and collectDependencies hands further lookups to one
 * additional mapper.
 */
package jp.co.weltalin.android.yjtop;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.FragmentCameraSearchBindingImpl;
import databinding.FragmentCameraSearchModalBindingImpl;
import databinding.FragmentFollowBottomSheetBindingImpl;
import databinding.FragmentWidgetPromoBannerBindingImpl;
import databinding.ItemFollowLinkListItemBindingImpl;
import databinding.ItemSearchPickupRankingBindingImpl;
import databinding.LayoutCameraSearchResultBindingImpl;
import databinding.LayoutCameraSearchResultTabBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal indices start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can
   * stand for an unknown layout. Each index must stay unique and match exactly one case in the
   * switches below.
   */
  private static final int LAYOUT_FRAGMENTCAMERASEARCH = 1;

  private static final int LAYOUT_FRAGMENTCAMERASEARCHMODAL = 2;

  private static final int LAYOUT_FRAGMENTFOLLOWBOTTOMSHEET = 3;

  private static final int LAYOUT_FRAGMENTSEARCHBOTTOMSHEET = 4;

  private static final int LAYOUT_FRAGMENTSEARCHPICKUPRANKING = 5;

  private static final int LAYOUT_FRAGMENTWIDGETPROMOBANNER = 6;

  private static final int LAYOUT_ITEMFOLLOWLINKLISTITEM = 7;

  private static final int LAYOUT_ITEMSEARCHPICKUPRANKING = 8;

  private static final int LAYOUT_LAYOUTCAMERASEARCHRESULT = 9;

  private static final int LAYOUT_LAYOUTCAMERASEARCHRESULTTAB = 10;

  // Maps layout resource ids to the internal indices used by the switches below.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  // Maps root view tags to layout resource ids.
  private static final HashMap<String, Integer> TAG_LAYOUT_ID_LOOKUP = new HashMap<String, Integer>(10);

  static {
    // Each of the ten layouts gets one entry in each table. A new layout needs an index constant,
    // an entry here, a tag entry below and a switch case; without them, lookups for it return null
    // or 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_camera_search, LAYOUT_FRAGMENTCAMERASEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_camera_search_modal, LAYOUT_FRAGMENTCAMERASEARCHMODAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_follow_bottom_sheet, LAYOUT_FRAGMENTFOLLOWBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_search_bottom_sheet, LAYOUT_FRAGMENTSEARCHBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_search_pickup_ranking, LAYOUT_FRAGMENTSEARCHPICKUPRANKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.fragment_widget_promo_banner, LAYOUT_FRAGMENTWIDGETPROMOBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.item_follow_link_list_item, LAYOUT_ITEMFOLLOWLINKLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.item_search_pickup_ranking, LAYOUT_ITEMSEARCHPICKUPRANKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.layout_camera_search_result, LAYOUT_LAYOUTCAMERASEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.yjtop.R.layout.layout_camera_search_result_tab, LAYOUT_LAYOUTCAMERASEARCHRESULTTAB);
    // Keys follow the form layout/<name>_0, the same strings the switch cases compare against the
    // root view's tag, so both copies must be kept identical.
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_camera_search_0", jp.co.weltalin.android.yjtop.R.layout.fragment_camera_search);
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_camera_search_modal_0", jp.co.weltalin.android.yjtop.R.layout.fragment_camera_search_modal);
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_follow_bottom_sheet_0", jp.co.weltalin.android.yjtop.R.layout.fragment_follow_bottom_sheet);
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_search_bottom_sheet_0", jp.co.weltalin.android.yjtop.R.layout.fragment_search_bottom_sheet);
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_search_pickup_ranking_0", jp.co.weltalin.android.yjtop.R.layout.fragment_search_pickup_ranking);
    TAG_LAYOUT_ID_LOOKUP.put("layout/fragment_widget_promo_banner_0", jp.co.weltalin.android.yjtop.R.layout.fragment_widget_promo_banner);
    TAG_LAYOUT_ID_LOOKUP.put("layout/item_follow_link_list_item_0", jp.co.weltalin.android.yjtop.R.layout.item_follow_link_list_item);
    TAG_LAYOUT_ID_LOOKUP.put("layout/item_search_pickup_ranking_0", jp.co.weltalin.android.yjtop.R.layout.item_search_pickup_ranking);
    TAG_LAYOUT_ID_LOOKUP.put("layout/layout_camera_search_result_0", jp.co.weltalin.android.yjtop.R.layout.layout_camera_search_result);
    TAG_LAYOUT_ID_LOOKUP.put("layout/layout_camera_search_result_tab_0", jp.co.weltalin.android.yjtop.R.layout.layout_camera_search_result_tab);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a resource id missing from the table this is 0, so the guard below is skipped and the
    // method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws before the switch, so a view inflated without its tag fails here instead
      // of quietly returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCAMERASEARCH: {
          // Example: for fragment_camera_search the index is 1, and the tag must equal this string
          // exactly. Any other tag raises an IllegalArgumentException that names the layout and
          // the tag received.
          if ("layout/fragment_camera_search_0".equals(tag)) {
            return new FragmentCameraSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_search is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERASEARCHMODAL: {
          if ("layout/fragment_camera_search_modal_0".equals(tag)) {
            return new FragmentCameraSearchModalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_search_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFOLLOWBOTTOMSHEET: {
          if ("layout/fragment_follow_bottom_sheet_0".equals(tag)) {
            return new FragmentFollowBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_follow_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHBOTTOMSHEET: {
          if ("layout/fragment_search_bottom_sheet_0".equals(tag)) {
            return new databinding.FragmentSearchBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHPICKUPRANKING: {
          if ("layout/fragment_search_pickup_ranking_0".equals(tag)) {
            return new databinding.FragmentSearchPickupRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_pickup_ranking is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWIDGETPROMOBANNER: {
          if ("layout/fragment_widget_promo_banner_0".equals(tag)) {
            return new FragmentWidgetPromoBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_widget_promo_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLLOWLINKLISTITEM: {
          if ("layout/item_follow_link_list_item_0".equals(tag)) {
            return new ItemFollowLinkListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_follow_link_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHPICKUPRANKING: {
          if ("layout/item_search_pickup_ranking_0".equals(tag)) {
            return new ItemSearchPickupRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_pickup_ranking is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCAMERASEARCHRESULT: {
          if ("layout/layout_camera_search_result_0".equals(tag)) {
            // This binding's constructor takes an array of root views, so the single view is
            // wrapped in a one-element array. The array overload below passes several roots to the
            // same class.
            return new LayoutCameraSearchResultBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_camera_search_result is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCAMERASEARCHRESULTTAB: {
          if ("layout/layout_camera_search_result_tab_0".equals(tag)) {
            return new LayoutCameraSearchResultTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_camera_search_result_tab is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id has no table entry. Every known index has a case that
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup, which also keeps views[0] in range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the remaining roots go to the constructor without a
      // tag check.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only layout_camera_search_result has a case here. Any other known layout leaves the switch
      // and returns null, even though the single-view overload accepts it.
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTCAMERASEARCHRESULT: {
          if ("layout/layout_camera_search_result_0".equals(tag)) {
            return new LayoutCameraSearchResultBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_camera_search_result is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without consulting the map.
    if (tag == null) {
      return 0;
    }
    // An unknown tag also gives 0, so a caller cannot tell a null tag from an unmatched one. For
    // example, "layout/item_search_pickup_ranking_0" gives the item_search_pickup_ranking resource
    // id.
    Integer tmpVal = TAG_LAYOUT_ID_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Names are not known here; null lets other mappers answer.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list is built on each call and holds one fresh mapper for the base adapters library.
    // Its capacity of 1 matches that single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
