/*
 * Holds one GSM cell row as a plain bean with a getter and a setter per column, so a row can be
 * filled by column name and the bean saved as a Mongo document. The accessors store and return the
 * reference as given, with no checks or conversion.
 */
package com.valdanix.db.transfer.data.model;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Mongo document of one row of table bs_460; aliasToBean fills it through its setters.
 */
public class CellForGsm {

	/**
	 * Becomes the document _id; the tests find cells by the row ID as a string, such as "1".
	 */
	private String id;
	private Integer mcc;
	private Integer mnc;
	private Integer ac;
	/**
	 * Long, not Integer, because CI can pass Integer.MAX_VALUE 2147483647. The test row with CI
	 * 3000000001 must come back as 3000000001L, and a small CI such as 42 still comes back as a
	 * Long.
	 */
	private Long ci;
	private Integer ver;
	private Integer radius;
	private String address;
	/**
	 * BigDecimal keeps the seven decimals of the DECIMAL(12,7) column; the tests read 31.2304567
	 * back from Mongo as the string "31.2304567".
	 */
	private BigDecimal lat;
	private BigDecimal lng;
	private Integer ref;
	private String roads;
	private BigDecimal lata;
	private BigDecimal lnga;
	private BigDecimal latb;
	private BigDecimal lngb;
	private BigDecimal latg;
	private BigDecimal lngg;
	private Integer rid;
	/**
	 * BigInteger because the unsigned column holds values past Long.MAX_VALUE, such as
	 * 12345678901234567890, which the tests read back as a string.
	 */
	private BigInteger rids;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getMcc() {
		return mcc;
	}

	public void setMcc(Integer mcc) {
		this.mcc = mcc;
	}

	public Integer getMnc() {
		return mnc;
	}

	public void setMnc(Integer mnc) {
		this.mnc = mnc;
	}

	public Integer getAc() {
		return ac;
	}

	public void setAc(Integer ac) {
		this.ac = ac;
	}

	public Long getCi() {
		return ci;
	}

	public void setCi(Long ci) {
		this.ci = ci;
	}

	public Integer getVer() {
		return ver;
	}

	public void setVer(Integer ver) {
		this.ver = ver;
	}

	public Integer getRadius() {
		return radius;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BigDecimal getLat() {
		return lat;
	}

	public void setLat(BigDecimal lat) {
		this.lat = lat;
	}

	public BigDecimal getLng() {
		return lng;
	}

	public void setLng(BigDecimal lng) {
		this.lng = lng;
	}

	public Integer getRef() {
		return ref;
	}

	public void setRef(Integer ref) {
		this.ref = ref;
	}

	public String getRoads() {
		return roads;
	}

	public void setRoads(String roads) {
		this.roads = roads;
	}

	public BigDecimal getLata() {
		return lata;
	}

	public void setLata(BigDecimal lata) {
		this.lata = lata;
	}

	public BigDecimal getLnga() {
		return lnga;
	}

	public void setLnga(BigDecimal lnga) {
		this.lnga = lnga;
	}

	public BigDecimal getLatb() {
		return latb;
	}

	public void setLatb(BigDecimal latb) {
		this.latb = latb;
	}

	public BigDecimal getLngb() {
		return lngb;
	}

	public void setLngb(BigDecimal lngb) {
		this.lngb = lngb;
	}

	public BigDecimal getLatg() {
		return latg;
	}

	public void setLatg(BigDecimal latg) {
		this.latg = latg;
	}

	public BigDecimal getLngg() {
		return lngg;
	}

	public void setLngg(BigDecimal lngg) {
		this.lngg = lngg;
	}

	public Integer getRid() {
		return rid;
	}

	public void setRid(Integer rid) {
		this.rid = rid;
	}

	public BigInteger getRids() {
		return rids;
	}

	public void setRids(BigInteger rids) {
		this.rids = rids;
	}
}
