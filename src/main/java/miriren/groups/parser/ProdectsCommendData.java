/*
 * Container for a list of recommended-product items, extending BaseData.
 */
package miriren.groups.parser;

import miriren.groups.po.ProductsCommendPOJO;

import java.util.ArrayList;
import java.util.List;

public class ProdectsCommendData extends BaseData{
	private List<ProductsCommendPOJO> ProdectsCommendItem;

	/**
	 * Never returns null: a missing list, initial or set to null, is replaced by a new empty
	 * ArrayList.
	 */
	public List<ProductsCommendPOJO> getProdectsCommendItem() {
		if(ProdectsCommendItem == null) {
			ProdectsCommendItem = new ArrayList<ProductsCommendPOJO>();
		}
		return ProdectsCommendItem;
	}

	public void setProdectsCommendItem(List<ProductsCommendPOJO> ProdectsCommendItem) {
		this.ProdectsCommendItem = ProdectsCommendItem;
	}

	
	
}
