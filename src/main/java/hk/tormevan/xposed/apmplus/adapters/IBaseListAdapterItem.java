/*
 * Declares one accessor that returns an item's text as a String.
 */
package hk.tormevan.xposed.apmplus.adapters;

public interface IBaseListAdapterItem {
    public String getText();
}
