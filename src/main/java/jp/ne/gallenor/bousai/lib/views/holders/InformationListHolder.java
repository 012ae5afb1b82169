/*
 * Binds an InformationListItem through data binding to a card of up to four stacked sections: a
 * top text pair, a title, a body and a bottom text pair, plus optional side images, background and
 * divider. Each section is hidden when its text is empty. Its padding depends on which other
 * sections are visible: the outer edges of the first and last visible sections get the wide
 * margin, and edges between sections get the narrow one. All text fields must be non-null, since
 * isEmpty is called on each.
 */
package jp.ne.gallenor.bousai.lib.views.holders;

import android.graphics.Color;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.databinding.GridItemInformationListBinding;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;

public class InformationListHolder extends RecyclerView.ViewHolder {
    public GridItemInformationListBinding binding;

    public InformationListHolder(View itemView) {
        super(itemView);
        // Attaches the generated binding to the already inflated view, so child views are reached
        // as fields.
        binding = DataBindingUtil.bind(itemView);
    }

    public void setItem(InformationListItem item) {
        if (item != null) {
            // Margins in pixels come from G.scale, rounded by adding 0.5 before truncation. With a
            // scale of 2.0 the wide margin is 16*2+0.5=32.5, so 32 px, and the narrow one is
            // 2*2+0.5=4.5, so 4 px. The wide value pads left and right sides and outer top and
            // bottom edges; the narrow value is used only between sections.
            int textDefaultMarginLR = (int) (16 * G.scale + 0.5f);
            int textDefaultMarginTB = (int) (2 * G.scale + 0.5f);

            // Top Text
            if (!item.topLeftText.isEmpty() || !item.topRightText.isEmpty()) {
                binding.topLeftText.setVisibility(View.VISIBLE);
                binding.topRightText.setVisibility(View.VISIBLE);
                binding.topLeftText.setText(item.topLeftText);
                binding.topLeftText.setTextColor(item.topLeftTextColor != 0 ? item.topLeftTextColor : Color.DKGRAY);
                binding.topRightText.setText(item.topRightText);
                binding.topRightText.setTextColor(item.topRightTextColor != 0 ? item.topRightTextColor : Color.DKGRAY);

                // With no other section present, the top pair is the whole card and gets the wide
                // margin on all sides; otherwise its bottom uses the narrow gap to the next
                // section.
                if (item.titleText.isEmpty() && item.bodyText.isEmpty() && item.bottomRightText.isEmpty() && item.bottomLeftText.isEmpty()) {
                    binding.topLeftText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR);
                    binding.topRightText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR);
                } else {
                    binding.topLeftText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR , textDefaultMarginTB);
                    binding.topRightText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginTB);
                }
            } else {
                binding.topLeftText.setVisibility(View.GONE);
                binding.topRightText.setVisibility(View.GONE);
            }

            // Indents the body on the left by one wide margin per paragraph level; for example,
            // level 2 at scale 2.0 gives 64 px. Level 0 leaves the padding unchanged.
            if (item.paragraph != 0)  binding.textBody.setPadding(textDefaultMarginLR * item.paragraph, 0, 0, 0);

            if (item.leftImageId == 0) {
                binding.leftImage.setVisibility(View.GONE);
            } else {
                binding.leftImage.setVisibility(View.VISIBLE);
                binding.leftImage.setImageResource(item.leftImageId);
            }
            if (item.rightImageId == 0) {
                binding.rightImage.setVisibility(View.GONE);
            } else {
                binding.rightImage.setVisibility(View.VISIBLE);
                binding.rightImage.setImageResource(item.rightImageId);
            }

            // Title Text
            if (item.titleText.isEmpty()) {
                binding.titleText.setVisibility(View.GONE);
            } else {
                binding.titleText.setVisibility(View.VISIBLE);
                binding.titleText.setText(item.titleText);
                binding.titleText.setTextColor(item.titleTextColor != 0 ? item.titleTextColor : Color.BLACK);

                // Top is wide only when no top text sits above, and bottom is wide only when
                // neither body nor bottom text follows; with a title and body at scale 2.0, the
                // title gets 32 px on top and 4 px below.
                int top = item.topLeftText.isEmpty() && item.topRightText.isEmpty() ? textDefaultMarginLR : textDefaultMarginTB;
                int bottom = item.bodyText.isEmpty() && item.bottomLeftText.isEmpty() && item.bottomRightText.isEmpty() ? textDefaultMarginLR : textDefaultMarginTB;
                binding.titleText.setPadding(textDefaultMarginLR, top, textDefaultMarginLR, bottom);
            }

            // body Text
            if (item.bodyText.isEmpty()) {
                binding.bodyText.setVisibility(View.GONE);
            } else {
                binding.bodyText.setVisibility(View.VISIBLE);
                binding.bodyText.setText(item.bodyText);
                binding.bodyText.setTextColor(item.bodyTextColor != 0 ? item.bodyTextColor : Color.BLACK);
                // Same rule as the title: wide at an edge with nothing beyond it, narrow where a
                // title, top text or bottom text adjoins.
                int top = item.titleText.isEmpty() && item.topLeftText.isEmpty() && item.topRightText.isEmpty() ? textDefaultMarginLR : textDefaultMarginTB;
                int bottom = item.bottomLeftText.isEmpty() && item.bottomRightText.isEmpty() ? textDefaultMarginLR : textDefaultMarginTB;
                binding.bodyText.setPadding(textDefaultMarginLR, top, textDefaultMarginLR, bottom);
            }

            // Bottom Text
            if (item.bottomLeftText.isEmpty() && item.bottomRightText.isEmpty()) {
                binding.bottomLeftText.setVisibility(View.GONE);
                binding.bottomRightText.setVisibility(View.GONE);
            } else {
                binding.bottomLeftText.setVisibility(View.VISIBLE);
                binding.bottomRightText.setVisibility(View.VISIBLE);
                binding.bottomLeftText.setText(item.bottomLeftText);
                binding.bottomLeftText.setTextColor(item.bottomLeftTextColor != 0 ? item.bottomLeftTextColor : Color.DKGRAY);
                binding.bottomRightText.setText(item.bottomRightText);
                binding.bottomRightText.setTextColor(item.bottomRightTextColor != 0 ? item.bottomRightTextColor : Color.DKGRAY);
                // Mirrors the top pair: the top gap is narrow unless the bottom pair is the only
                // section present.
                if (item.titleText.isEmpty() && item.bodyText.isEmpty() && item.topRightText.isEmpty() && item.topLeftText.isEmpty()) {
                    binding.bottomLeftText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR);
                    binding.bottomRightText.setPadding(textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR, textDefaultMarginLR);
                } else {
                    binding.bottomLeftText.setPadding(textDefaultMarginLR, textDefaultMarginTB, textDefaultMarginLR, textDefaultMarginLR);
                    binding.bottomRightText.setPadding(textDefaultMarginLR, textDefaultMarginTB, textDefaultMarginLR, textDefaultMarginLR);
                }
            }

            // A zero background is replaced with transparent rather than skipped, so a recycled
            // view does not keep an earlier colour.
            binding.layout.setBackgroundColor(item.backgroundColor != 0 ? item.backgroundColor : Color.TRANSPARENT);

            if (item.hasDivider) {
                binding.borderBottom.setVisibility(View.VISIBLE);
            } else {
                binding.borderBottom.setVisibility(View.GONE);
            }
        }
    }
}
