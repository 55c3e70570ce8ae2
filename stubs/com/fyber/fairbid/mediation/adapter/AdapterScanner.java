/* Stand-in for the FairBid SDK: the class names of the network adapters the app carries. None
 * ship with this stand-in; the marketplace's adapter is added by the manager itself. */
package com.fyber.fairbid.mediation.adapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdapterScanner {
    public static final List<String> adapterClasses = new CopyOnWriteArrayList<>();
}
