package app.quote.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketTypeResolverTest {

    /** Futures codes get their market type from the exchange suffix and the contract prefix. */
    @Test
    public void futuresTypesFollowExchangeAndPrefix() {
        assertEquals(13, MarketTypeResolver.resolveSymbolType("IF2012.CFE"));
        assertEquals(26, MarketTypeResolver.resolveSymbolType("T2103.CFE"));
        assertEquals(12, MarketTypeResolver.resolveSymbolType("CU2101.SHF"));
        assertEquals(-99, MarketTypeResolver.resolveSymbolType("600000"));
    }
}
