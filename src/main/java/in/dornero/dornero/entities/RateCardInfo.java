/*
 * Serializable holder for one rate-card line: its icon, name, price and unit, all kept as strings.
 */
package in.dornero.dornero.entities;

import java.io.Serializable;

public class RateCardInfo implements Serializable {

    public String itemIcon;
    public String itemName;
    public String itemPrice;
    public String itemUnit;



    /**
     * Takes the name before the icon, so swapped arguments would mislabel the item.
     */
    public RateCardInfo(String itemName, String itemIcon, String itenmPrice, String itemUnit) {
        this.itemIcon = itemIcon;
        this.itemName = itemName;
        this.itemPrice = itenmPrice;
        this.itemUnit = itemUnit;
    }
}
