// Stand-in for Google Play billing's Inventory: the SKUs the account owns.
package com.lannoria.whocantdraw.iab;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> ownedSkus;

    Inventory(Collection<String> ownedSkus) {
        this.ownedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
