/*
 * Exercises FavoriteDao against the Robolectric application's database. Rows are written with
 * saveFavorite, read back through listFavoritesBefore, isFavorite and listCollectedItemIds, and
 * removed with deleteFavorites and clearFavoritesTable. The favorite helper sets each row's title
 * to "title " plus its id, so a listed row can be traced to the row that was saved. The tests pin
 * down four behaviours: listing is newest first by the numeric time, a page holds ten rows, a
 * status-3 row is left out of listings but still found by isFavorite, and a failed save reports
 * false.
 */
package com.renrario.watching.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrario.watching.model.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {

    private FavoriteDao dao;

    @Before
    public void setUp() {
        // A new DAO is made for each test, but nothing here empties the table, so tests that need
        // a known end state clear it themselves.
        dao = new FavoriteDao(RuntimeEnvironment.getApplication());
    }

    private static Favorite favorite(String itemId, long time, int status) {
        Favorite favorite = new Favorite();
        favorite.item_id = itemId;
        favorite.title = "title " + itemId;
        favorite.type_name = "news";
        // Time is stored as a decimal string, and ordering uses its numeric value, so 3000 sorts
        // ahead of 2000 and 1000.
        favorite.time = String.valueOf(time);
        favorite.status = status;
        return favorite;
    }

    @Test
    public void guestFavoritesAreKeptListedNewestFirstAndDeleted() {
        dao.saveFavorite(favorite("a", 1000, 2));
        dao.saveFavorite(favorite("b", 3000, 2));
        dao.saveFavorite(favorite("c", 2000, 2));

        // Long.MAX_VALUE as the bound returns the newest page: b (3000), then c (2000), then a
        // (1000).
        List<Favorite> listed = dao.listFavoritesBefore(Long.MAX_VALUE);
        assertEquals(3, listed.size());
        assertEquals("b", listed.get(0).item_id);
        assertEquals("3000", listed.get(0).time);
        assertEquals("title b", listed.get(0).title);
        assertEquals("a", listed.get(2).item_id);
        assertTrue(dao.isFavorite("c"));

        // deleteFavorites returns the number of rows it removed, here one.
        assertEquals(1, dao.deleteFavorites(new ArrayList<>(Arrays.asList("c"))));
        assertFalse(dao.isFavorite("c"));
        assertEquals(Arrays.asList("a", "b"), sorted(dao.listCollectedItemIds()));

        dao.clearFavoritesTable();
        // An empty table gives null rather than an empty list.
        assertNull(dao.listFavoritesBefore(Long.MAX_VALUE));
    }

    @Test
    public void pagesByTimeSkipsHighStatusAndSavingTwiceUpdates() {
        // Twelve status-2 rows with times 100 to 111 make more than one page.
        for (int i = 0; i < 12; i++) {
            dao.saveFavorite(favorite("n" + i, 100 + i, 2));
        }
        dao.saveFavorite(favorite("hidden", 500, 3));
        // Saving n0 a second time with a new title replaces the row instead of adding one, which
        // is why the collected count below stays at 12.
        Favorite again = favorite("n0", 100, 2);
        again.title = "renamed";
        dao.saveFavorite(again);

        List<Favorite> first = dao.listFavoritesBefore(Long.MAX_VALUE);
        assertEquals(10, first.size());
        assertEquals("n11", first.get(0).item_id);
        // The last time on the first page (102, for n2) is passed as an exclusive bound. The
        // second page therefore holds n1 (101) and n0 (100), and n0 carries its updated title.
        List<Favorite> next = dao.listFavoritesBefore(Long.parseLong(first.get(9).time));
        assertEquals(2, next.size());
        assertEquals("renamed", next.get(1).title);
        assertEquals(12, dao.listCollectedItemIds().size());
        assertTrue(dao.isFavorite("hidden"));
    }

    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        // A null comparator sorts by natural String order, so the assertion does not depend on the
        // DAO's row order.
        copy.sort(null);
        return copy;
    }

    @Test
    public void aSaveThatFailsSaysSoAndLeavesTheDatabaseUsable() {
        Favorite broken = favorite("broken", 0, 2);
        // A time that is not a number makes saveFavorite return false, and no row is left behind.
        broken.time = "soon";
        assertFalse(dao.saveFavorite(broken));
        assertFalse(dao.isFavorite("broken"));

        // A valid save right after the failure still succeeds, so the failure leaves the DAO
        // usable.
        assertTrue(dao.saveFavorite(favorite("after", 4000, 2)));
        assertTrue(dao.isFavorite("after"));
        dao.clearFavoritesTable();
    }
}
