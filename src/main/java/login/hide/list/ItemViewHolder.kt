package login.hide.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * This class is used for building specific elements for a single row item in the list
 * The data items must extend [ListItem] and have an associated [ItemViewHolder] subclass
 * that knows how to bind the data
 */
abstract class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

	/**
	 * The helper which will relay necessary events to the adapter
	 *
	 * @param:AdapterHelper sets the helper instance
	 */
	lateinit var helper: AdapterHelper

	/**
	 * Method that binds the data to the ui represented by this [ViewHolder]
	 * This interface is the contract to be implemented among [ListItem] whenever
	 * a new [ItemViewHolder] is required
	 * <p>
	 * Implementations are expected to be fail proof. So when a [ItemViewHolder] is being
	 * bound to a [ListItem] implemenation, [ItemViewHolder] subclasses are expected to ensure that
	 * they perform the action only if they are being bound to the correct implementation.
	 * So the approach should always be blindly trust no one.
	 *
	 * Implementors should prefer to ensure if the object being used is of certain type by
	 * using `instanceof` operator.
	 * <p>
	 * <blockquote><pre>
	 *  public void bind(ListItem data) {
	 *      if(!(data instanceof RequiredItem)) return;
	 *      // perform your actions
	 *      ...
	 *      ...
	 *      ...
	 *  }
	 * </pre></blockquote>
	 *
	 * @param:ListItem sets the data item
	 */
	abstract fun bind(position: Int, item: ListItem)
}
