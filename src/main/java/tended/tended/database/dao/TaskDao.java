/*
 * Abstract contract for ProductSummary storage, with a concrete upsertAll built on insertAll and
 * updateAll.
 */
package tended.tended.database.dao;

import app.auth.ProductSummary;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskDao {
    public abstract void insert(ProductSummary products);

    public abstract List<Long> insertAll(List<ProductSummary> products);

    public abstract void updateAll(List<ProductSummary> products);

    public abstract io.reactivex.Flowable<List<ProductSummary>> getAll();

    public abstract void deleteById(int productUID);

    /**
     * Relies on insertAll returning one id per product in input order, with -1 for a refused row.
     * Refused products go to updateAll in a single call, so results [5, -1, 7] update only the
     * second product.
     */
    public void upsertAll(List<ProductSummary> products) {
        List<Long> insertResult = insertAll(products);
        List<ProductSummary> insertSuccess = new ArrayList<>();

        // rows that could not be inserted (-1) are updated instead
        for (int i = 0; i < insertResult.size(); i++)
            if (insertResult.get(i) == -1)
                insertSuccess.add(products.get(i));

        if (!insertSuccess.isEmpty()) {
            updateAll(insertSuccess);
        }
    }
}
