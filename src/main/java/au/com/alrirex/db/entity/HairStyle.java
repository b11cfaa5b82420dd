/*
 * Describes one hair-style catalogue entry: up to three photo strings, independent yes/no tags for
 * gender, occasion, length, treatment and ease of styling, a memo, and a display position. The
 * class has no logic of its own, and each accessor reads or writes a single field.
 */
package au.com.alrirex.db.entity;

public class HairStyle extends BaseEntity {

	private static final long serialVersionUID = 2091124344645253919L;
	
	/**
	 * Stored exactly as given and null until set.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	/**
	 * The tags are independent booleans, so nothing stops both mensFlg and ladiesFlg, or several
	 * lengths, from being true together. All of them start as false.
	 */
	private boolean mensFlg;
	private boolean ladiesFlg;
	private boolean weddingFlg;
	private boolean longFlg;
	private boolean mediumFlg;
	private boolean shortFlg;
	private boolean colorFlg;
	private boolean permanentFlg;
	private boolean straightFlg;
	private boolean easyToStyleFlg;
	private String memo;
	/**
	 * Uses Integer rather than int, so it stays null until set, unlike the flags.
	 */
	private Integer viewOrder;
	
	public String getPhoto1() {
		return photo1;
	}
	public String getPhoto2() {
		return photo2;
	}
	public String getPhoto3() {
		return photo3;
	}
	public boolean isColorFlg() {
		return colorFlg;
	}
	public boolean isEasyToStyleFlg() {
		return easyToStyleFlg;
	}
	public boolean isLadiesFlg() {
		return ladiesFlg;
	}
	public boolean isLongFlg() {
		return longFlg;
	}
	public boolean isMediumFlg() {
		return mediumFlg;
	}
	public boolean isMensFlg() {
		return mensFlg;
	}
	public boolean isPermanentFlg() {
		return permanentFlg;
	}
	public boolean isShortFlg() {
		return shortFlg;
	}
	public boolean isStraightFlg() {
		return straightFlg;
	}
	public boolean isWeddingFlg() {
		return weddingFlg;
	}
	public void setColorFlg(boolean colorFlg) {
		this.colorFlg = colorFlg;
	}
	/**
	 * The shorter parameter name still writes easyToStyleFlg.
	 */
	public void setEasyToStyleFlg(boolean easyFlg) {
		this.easyToStyleFlg = easyFlg;
	}
	public void setLadiesFlg(boolean ladiesFlg) {
		this.ladiesFlg = ladiesFlg;
	}
	public void setLongFlg(boolean longFlg) {
		this.longFlg = longFlg;
	}
	public void setMediumFlg(boolean mediumFlg) {
		this.mediumFlg = mediumFlg;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setMensFlg(boolean mensFlg) {
		this.mensFlg = mensFlg;
	}
	/**
	 * The shorter parameter name still writes permanentFlg.
	 */
	public void setPermanentFlg(boolean permFlg) {
		this.permanentFlg = permFlg;
	}
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	public void setShortFlg(boolean shortFlg) {
		this.shortFlg = shortFlg;
	}
	public void setStraightFlg(boolean straightFlg) {
		this.straightFlg = straightFlg;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	public void setWeddingFlg(boolean weddingFlg) {
		this.weddingFlg = weddingFlg;
	}
	public Integer getViewOrder() {
		return viewOrder;
	}
	public String getMemo() {
		return memo;
	}
}
