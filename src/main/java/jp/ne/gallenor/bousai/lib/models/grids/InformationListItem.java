/*
 * Grid item for an information row with six text slots, left and right images, a colour for each
 * text slot, a background colour, a divider flag and a paragraph count. Both constructors fix the
 * layout to grid_item_information_list. The remaining fields are filled by setters that return the
 * same instance, so a row can be built in one chained expression. The text setters trim their
 * input and turn null into "", so text fields hold null only if assigned directly. Numeric fields
 * that are never set stay 0.
 */
package jp.ne.gallenor.bousai.lib.models.grids;

import androidx.annotation.DrawableRes;

import jp.ne.gallenor.bousai.R;

public class InformationListItem extends GridItem {
	/**
	 * 左上のテキスト
	 */
	public String topLeftText = "";
	/**
	 * 右上のテキスト
	 */
	public String topRightText = "";
	/**
	 * タイトル
	 */
	public String titleText = "";
	/**
	 * 本文
	 */
	public String bodyText = "";
	/**
	 * 左下のテキスト
	 */
	public String bottomLeftText = "";
	/**
	 * 右下のテキスト
	 */
	public String bottomRightText = "";
	/**
	 * 左画像のID
	 */
	public int leftImageId = 0;
	/**
	 * 右画像のID
	 */
	public int rightImageId = 0;
	/**
	 * 左上テキストの色
	 */
	public int topLeftTextColor = 0;
	/**
	 * 右上テキストの色
	 */
	public int topRightTextColor = 0;
	/**
	 * タイトルの色
	 */
	public int titleTextColor = 0;
	/**
	 * 本文の色
	 */
	public int bodyTextColor = 0;
	/**
	 * 左下テキストの色
	 */
	public int bottomLeftTextColor = 0;
	/**
	 * 右下テキストの色
	 */
	public int bottomRightTextColor = 0;
	/**
	 * 背景色
	 */
	public int backgroundColor = 0;
	/**
	 * ディバイダーの有無
	 */
	public boolean hasDivider = false;
	/**
	 * タイトル・本文の場合の Paragraphの数
	 */
	public int paragraph = 0;

	public InformationListItem(int id, int size) {
		// The caller chooses the width divisor, but the layout resource is fixed here.
		super(id, R.layout.grid_item_information_list, size);
	}

	public InformationListItem(int id) {
		// Full-width variant: a size of 1 means the item spans the whole row.
		super(id, R.layout.grid_item_information_list, 1);
	}

	/**
	 * 背景色をセット
	 * @param backgroundColor
	 */
	public InformationListItem setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		// Returning this lets setters chain, for example new
		// InformationListItem(7).setTitleText(t).setTitleTextColor(c).setHasDivider(true).
		return this;
	}

	/**
	 * 本文をセット
	 * @param bodyText
	 */
	public InformationListItem setBodyText(String bodyText) {
		// Null becomes "" and surrounding whitespace is dropped, so "  避難所\n" is stored as "避難所".
		// The other text setters follow the same rule.
		this.bodyText = (bodyText != null) ? bodyText.trim() : "";
		return this;
	}

	/**
	 * 本文の色をセット
	 * @param bodyTextColor
	 */
	public InformationListItem setBodyTextColor(int bodyTextColor) {
		this.bodyTextColor = bodyTextColor;
		return this;
	}

	/**
	 * 左下テキストをセット
	 * @param bottomLeftText
	 */
	public InformationListItem setBottomLeftText(String bottomLeftText) {
		this.bottomLeftText = (bottomLeftText != null) ? bottomLeftText.trim() : "";
		return this;
	}

	/**
	 * 左下テキストの色をセット
	 * @param bottomLeftTextColor
	 */
	public InformationListItem setBottomLeftTextColor(int bottomLeftTextColor) {
		this.bottomLeftTextColor = bottomLeftTextColor;
		return this;
	}

	/**
	 * 右下テキストをセット
	 * @param bottomRightText
	 */
	public InformationListItem setBottomRightText(String bottomRightText) {
		this.bottomRightText = (bottomRightText != null) ? bottomRightText.trim() : "";
		return this;
	}

	/**
	 * 右下テキストの色をセット
	 * @param bottomRightTextColor
	 */
	public InformationListItem setBottomRightTextColor(int bottomRightTextColor) {
		this.bottomRightTextColor = bottomRightTextColor;
		return this;
	}

	/**
	 * ディバイダーの有無をセット
	 * @param hasDivider
	 */
	public InformationListItem setHasDivider(boolean hasDivider) {
		this.hasDivider = hasDivider;
		return this;
	}

	/**
	 * 左画像のIDをセット
	 * @param leftImageId
	 */
	public InformationListItem setLeftImageId(@DrawableRes int leftImageId) {
		// The @DrawableRes annotation lets lint flag ints that are not drawable resources. If this
		// setter is never called, the value stays 0.
		this.leftImageId = leftImageId;
		return this;
	}

	/**
	 * タイトル・本文の場合のParagraphの数をセット
	 * @param paragraph
	 */
	public InformationListItem setParagraph(int paragraph) {
		// The count is stored as given, with no range check. It stays 0 when never set.
		this.paragraph = paragraph;
		return this;
	}

	/**
	 * 右画像のIDをセット
	 * @param rightImageId
	 */
	public InformationListItem setRightImageId(@DrawableRes int rightImageId) {
		this.rightImageId = rightImageId;
		return this;
	}

	/**
	 * タイトルをセット
	 * @param titleText
	 */
	public InformationListItem setTitleText(String titleText) {
		this.titleText = (titleText != null) ? titleText.trim() : "";
		return this;
	}

	/**
	 * タイトルの色をセット
	 * @param titleTextColor
	 */
	public InformationListItem setTitleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
		return this;
	}

	/**
	 * 左上のテキストをセット
	 * @param topLeftText
	 */
	public InformationListItem setTopLeftText(String topLeftText) {
		this.topLeftText = (topLeftText != null) ? topLeftText.trim() : "";
		return this;
	}

	/**
	 * 左上のテキストの色をセット
	 * @param topLeftTextColor
	 */
	public InformationListItem setTopLeftTextColor(int topLeftTextColor) {
		this.topLeftTextColor = topLeftTextColor;
		return this;
	}

	/**
	 * 右上のテキストをセット
	 * @param topRightText
	 */
	public InformationListItem setTopRightText(String topRightText) {
		this.topRightText = (topRightText != null) ? topRightText.trim() : "";
		return this;
	}

	/**
	 * 右上のテキストの色をセット
	 * @param topRightTextColor
	 */
	public InformationListItem setTopRightTextColor(int topRightTextColor) {
		this.topRightTextColor = topRightTextColor;
		// Like every other setter here, this returns the same instance rather than a copy.
		return this;
	}
}
