/*
 * List adapter over data entities that can replace all of its items at once. It checks membership
 * by comparing entity tokens with equals.
 */
package se.teldetro.icoordinator.android.view.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;

import se.teldetro.icoordinator.android.util.data.DataEntity;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;

public abstract class BaseArrayAdapter<D extends DataEntity> extends ArrayAdapter<D> {

  public BaseArrayAdapter(Context context) {
    super(context, 0);
  }

  public void refresh(Collection<D> collection) {
    clear();
    addAll(collection);
  }

  public boolean contains(DataEntity entity) {
    return contains(entity.token());
  }

  public boolean contains(DataEntityToken dataId) {
    int numberOfItems = getCount();
    // Scans from the last index down to 0. With no items the count is 0, so the loop never runs
    // and the result is false.
    while (numberOfItems-- != 0) {
      if (getItem(numberOfItems).token().equals(dataId))
        return true;
    }
    return false;
  }
}
