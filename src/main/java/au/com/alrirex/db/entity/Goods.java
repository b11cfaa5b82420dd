/*
 * Master record of a goods item: pricing and tax data, stock figures, display details and its
 * category, listed through NamedItem by name and view order. Category and tax rate are each held
 * both as an object and as an id. Their setters are separate and do not update each other. Price
 * and stock read as zero when unset, and price is rounded when it is set.
 */
package au.com.alrirex.db.entity;

import app.util.TaxCalculator;

public class Goods extends BaseEntity implements NamedItem{	
    private static final long serialVersionUID = 380789569708357353L;

    private String name;
    
    private Double price;
    
    private Double commissionRate;
    
    private String memo;
    
    private String barcode;
    
    private Integer stock;
    
    private Integer replenishPoint;
    
    private Integer loyaltyPoint;

    private Integer viewOrder;
    
    private boolean favoriteFlg;
    
    private String photoFile;
    
    private Category category;
    
    /**
     * The tax rate is a PriceItem object here, with its id kept separately in taxRateId.
     */
    private PriceItem taxRate;
    
    private Integer categoryId;
    
    private Integer taxRateId;


    /**
     * Creates an empty item; every field starts null, or false for the favourite flag.
     */
    public Goods() {}
    
    // getter / setter
    public Category getCategory() {
        return category;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Double getCommissionRate() {
        return commissionRate;
    }

    public Integer getLoyaltyPoint() {
        return loyaltyPoint;
    }

    public String getMemo() {
        return memo;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public Integer getReplenishPoint() {
        return replenishPoint;
    }

    /**
     * An unset stock reads as 0, so callers can compare it without a null check.
     */
    public Integer getStock() {
        return stock == null ? 0 : stock;
    }

    public PriceItem getTaxRate() {
        return taxRate;
    }
    public Integer getTaxRateId() {
        return taxRateId;
    }

    public boolean isFavorite() {
        return favoriteFlg;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommissionRate(Double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public void setFavorite(boolean favoriteFlg) {
        this.favoriteFlg = favoriteFlg;
    }

    public void setLoyaltyPoint(Integer loyaltyPoint) {
        this.loyaltyPoint = loyaltyPoint;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
    }

    public void setReplenishPoint(Integer replenishPoint) {
        this.replenishPoint = replenishPoint;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setTaxRate(PriceItem taxRate) {
        this.taxRate = taxRate;
    }
    public void setTaxRateId(Integer taxRateId) {
        this.taxRateId = taxRateId;
    }

    public void setViewOrder(Integer viewOrder) {
        this.viewOrder = viewOrder;
    }

    /**
     * An unset price reads as 0.0.
     */
    public Double getPrice() {
    	return price == null ? 0.0 : price;
    	}

    /**
     * Stores the amount after TaxCalculator.roundAmount, so getPrice returns the rounded value,
     * not the one passed in.
     */
    public void setPrice(Double price) {
        this.price = TaxCalculator.roundAmount(price);
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	
	/**
	 * The string form is the name, or null when no name is set.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	public String getBarcode() {
		return barcode;
	}
}
