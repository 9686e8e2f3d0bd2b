// Stand-in for the SuperSDK host library (the maker's, served nowhere): the game's order, filled by the host for a PayEvent.
package com.fenmetix.libsupersdk.model;

public class PaymentData {
    private String productId;
    private String productName;
    private String amount;
    private String currency;
    private String cpOrderId;
    private String roleId;
    private String roleName;
    private String ext;

    public PaymentData() {
    }

    public PaymentData(String productId, String productName, String amount, String currency, String cpOrderId) {
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
        this.currency = currency;
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    /** The price, as text, e.g. "0.99". */
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    /** ISO currency code, e.g. "USD"; may be empty (the plug-in's manifest currency is used then). */
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }

    /** The game's own order id. */
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }

    /** Free text the game gets back with the order. */
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
}
