/*
 * Checks PaymentMethodMgr.moveViewOrder on the five seeded payment methods, ids 10 to 14; order
 * lists their ids in the order findAll returns them.
 */
package app.db.mgr;

import static org.junit.Assert.assertEquals;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntityMgrUtilTest {

    private static List<Integer> order() {
        List<Integer> ids = new ArrayList<>();
        for (PaymentMethod m : PaymentMethodMgr.findAll()) ids.add(m.getId());
        return ids;
    }

    /** A row dragged down or up takes the target's place; the rows between shift by one. */
    @Test
    public void draggedRowTakesTheTargetPlaceBothWays() {
        List<PaymentMethod> m = PaymentMethodMgr.findAll();
        assertEquals(List.of(10, 11, 12, 13, 14), order());
        // Drags index 0 (id 10) down onto index 2 (id 12): ids 11 and 12 move up one place and 10
        // takes the third place.
        PaymentMethodMgr.moveViewOrder(m.get(0), m.get(2));
        assertEquals(List.of(11, 12, 10, 13, 14), order());
        // Read again, because m still holds the rows as they were before the first move.
        m = PaymentMethodMgr.findAll();
        // Drags index 4 (id 14) up onto index 1 (id 12): ids 12, 10 and 13 each move down one
        // place.
        PaymentMethodMgr.moveViewOrder(m.get(4), m.get(1));
        assertEquals(List.of(11, 14, 12, 10, 13), order());
    }
}
