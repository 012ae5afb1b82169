/*
 * Serializable holder for an area's names and codes, with every field starting as an empty string.
 * The five-argument constructor sets every field except localCode, which stays empty. It stores
 * any null it receives as null.
 */
package jp.ne.gallenor.bousai.lib.models.bousai;

import java.io.Serializable;

/**
 * 指定した地点の都道府県、都道府県コード、地方名、地方名コード、市町区法知コード、地方コード
 */
public class AreaInfo implements Serializable {
	public String prefecture = "";   // 地名　県/都/道/府もコミコミの表示名
	public String prefectureCode = "";
	public String localName = "";    // 地域名
	public String localCode = "";    // 地域名コード
	public String cityCode = "";     // 市町村コード
	public String subDivisionCode = "";  // 地方コード

	public AreaInfo() {
	}

	public AreaInfo(String prefecture,
					String prefectureCode,
					String localName,
					String cityCode,
					String subDivisionCode) {
		this.prefecture = prefecture;
		this.prefectureCode = prefectureCode;
		this.localName = localName;
		this.cityCode = cityCode;
		this.subDivisionCode = subDivisionCode;
	}
}
