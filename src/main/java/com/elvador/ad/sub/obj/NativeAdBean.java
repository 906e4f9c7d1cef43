/*
 * Holds one native ad's texts, image references and sizes as plain fields with getters and
 * setters. It is Serializable, so an instance can be written to a stream or put into a Bundle.
 * Unset strings stay null and unset sizes stay 0, so 0 means the size was never set. Several
 * fields, such as logo, ctaText, rating and phone, have only a setter here.
 */
package com.elvador.ad.sub.obj;

import java.io.Serializable;

/**
 * One native ad as NativeAdLoader parses it from the "native" object of the ad server's answer.
 */
public class NativeAdBean implements Serializable {
    /**
     * Kept as received; this class does no checking for empty or repeated ids.
     */
    private String adId;
    /**
     * icon and iconUrl are separate strings; nothing here derives one from the other.
     */
    private String icon;
    private String iconUrl;
    /**
     * Icon size as given in whole pixels; 0 when never set.
     */
    private int iconHeight;
    private int iconWidth;
    private String logo;
    private String logoUrl;
    /**
     * Logo size; it can be set but has no getter in this class.
     */
    private int logoHeight;
    private int logoWidth;
    /**
     * images and imageUrl are kept apart like icon and iconUrl, with imageHeight and imageWidth
     * describing the main image.
     */
    private String images;
    private String imageUrl;
    private int imageHeight;
    private int imageWidth;
    /**
     * An int, so it is 0 until setVer is called.
     */
    private int ver;
    private String title;
    private String desc;
    private String ctaText;
    private String desc2;
    /**
     * rating, likes, downloads, price and salePrice are kept as text, so no number parsing or
     * formatting happens in this bean.
     */
    private String rating;
    private String likes;
    private String downloads;
    private String price;
    private String salePrice;
    private String phone;
    private String address;
    private String displayUrl;
    private String sponsored;
    /**
     * adLogoFlag and adIconFlag are stored as strings; this class gives no meaning to their
     * values.
     */
    private String adLogoFlag;
    private String adIconFlag;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getAdLogoFlag() {
        return adLogoFlag;
    }

    public void setAdLogoFlag(String adLogoFlag) {
        this.adLogoFlag = adLogoFlag;
    }

    public String getAdIconFlag() {
        return adIconFlag;
    }

    public void setAdIconFlag(String adIconFlag) {
        this.adIconFlag = adIconFlag;
    }
}
