/*
 * Told of a tag click with the tag's data, its view and its index.
 */
package org.lorralix.widget.tagcells;

import android.widget.TextView;

public interface TagOnClickListener {

	public void onTagClick(TagObj tagObj, TextView tagView, int position);

}
