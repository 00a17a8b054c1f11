package com.rennovio.request;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RootBeer as on an unrooted device: the test host itself has su on its path. A test sets rooted
 * for the rooted branch; StandIn clears it before each test.
 */
@Implements(RootBeer.class)
public class ShadowRootBeer {
    public static boolean rooted;

    @Implementation
    protected boolean isRooted() {
        return rooted;
    }
}
