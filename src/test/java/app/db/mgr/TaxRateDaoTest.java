/*
 * Checks how TaxRateDao keeps one service default and one goods default among the tax rates. It
 * also checks that EntityCache's goods default stays in step after insert, delete and
 * deactivation, and which rate is seeded on a Swedish first start.
 */
package app.db.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.PriceItem;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaxRateDaoTest {

    @Test
    public void eachKindKeepsOneDefaultAndADeletedDefaultPassesToTheFirstRate() {
        // The first seeded rate; the later assertions show it keeps the service default
        // throughout.
        PriceItem first = TaxRateDao.findAll(true).get(0);
        PriceItem reduced = new PriceItem();
        reduced.setName("Reduced");
        reduced.setRate(5d);
        reduced.setGoodsDefaultFlg(true);
        // Inserting a rate flagged as goods default takes that flag away from the rate that had
        // it.
        TaxRateDao.insert(reduced);

        List<PriceItem> rates = TaxRateDao.findAll(true);
        // The first rate loses only the goods flag; its service flag stays.
        assertFalse(rates.get(0).isGoodsDefaultFlg());
        assertTrue(rates.get(0).isServiceDefaultFlg());
        assertTrue(rates.get(2).isGoodsDefaultFlg());
        assertEquals(reduced.getId(), EntityCache.getGoodsDefaultTaxRate().getId());

        // Deleting the current goods default hands the flag back to the first rate in the list,
        // and the cache follows.
        TaxRateDao.delete(reduced.getId());
        assertTrue(TaxRateDao.findAll(true).get(0).isGoodsDefaultFlg());
        assertEquals(first.getId(), EntityCache.getGoodsDefaultTaxRate().getId());
    }

    @Test
    public void aDeactivatedDefaultPassesToTheFirstActiveRate() {
        PriceItem first = TaxRateDao.findAll(true).get(0);
        // A delete stamp saved through update deactivates the rate without removing the row.
        first.setDeleteTstamp(new Date());
        TaxRateDao.update(first);
        // The rate now first in findAll(true) must hold both defaults.
        PriceItem next = TaxRateDao.findAll(true).get(0);
        assertTrue(next.isServiceDefaultFlg() && next.isGoodsDefaultFlg());
        assertEquals(next.getId(), EntityCache.getGoodsDefaultTaxRate().getId());
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    public void aSwedishFirstStartSeedsTheSwedishRate() {
        // The Swedish qualifier is in force from the app's first start, so the first seeded rate
        // is 25.
        assertEquals(25d, TaxRateDao.findAll(true).get(0).getRate(), 0d);
    }
}
