/*
 * Declares the eleven typed view fields of one information-list grid item and stores them exactly
 * as given. The Impl subclass collects the views with mapBindings and passes them in this
 * constructor's alphabetical parameter order, which differs from their slot order.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for one grid_item_information_list row: the row itself (layout), its images, the
 * text block (textBody) with its texts, and the divider below.
 */
public abstract class GridItemInformationListBinding extends ViewDataBinding {
  @NonNull
  public final TextView bodyText;

  @NonNull
  public final View borderBottom;

  @NonNull
  public final TextView bottomLeftText;

  @NonNull
  public final TextView bottomRightText;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final LinearLayout textBody;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView topLeftText;

  @NonNull
  public final TextView topRightText;

  public GridItemInformationListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bodyText, View borderBottom, TextView bottomLeftText, TextView bottomRightText,
      LinearLayout layout, ImageView leftImage, ImageView rightImage, LinearLayout textBody,
      TextView titleText, TextView topLeftText, TextView topRightText) {
    // The Impl passes 0 observed fields to ViewDataBinding, since nothing here is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.bodyText = bodyText;
    this.borderBottom = borderBottom;
    this.bottomLeftText = bottomLeftText;
    this.bottomRightText = bottomRightText;
    // The Impl fills layout from slot 0, the root, so it is the same view the binding's root
    // points to.
    this.layout = layout;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.textBody = textBody;
    this.titleText = titleText;
    this.topLeftText = topLeftText;
    this.topRightText = topRightText;
  }
}
