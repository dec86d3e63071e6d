/*
 * Builds a new ArrayList and leaves the caller's list untouched. A null source gives an empty
 * list, and elements that are not PersonalItem are kept as they are.
 */
package com.tordemex.adamantium.ui;

import app.personal.PersonalItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Returns a copy of the menu without entries of type 5, 8 or 9.
public final class MenuFilter {

  public static List filter(List source) {
    List result = new ArrayList();
    if (source == null) {
      return result;
    }
    for (Iterator iterator = source.iterator(); iterator.hasNext();) {
      Object object = iterator.next();
      // The type test applies only to PersonalItem, so other objects in the list always pass
      // through.
      if (object instanceof PersonalItem) {
        int type = ((PersonalItem) object).getType();
        if (type == 5 || type == 8 || type == 9) {
          continue;
        }
      }
      result.add(object);
    }
    return result;
  }

}
