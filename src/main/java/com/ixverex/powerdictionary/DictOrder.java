package com.ixverex.powerdictionary;

/**
 * A dictionary's row in dict_order: its place in the lookup order and whether it is checked.
 */
public class DictOrder {
	private int id;
	private int order;
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check == 1;
	}
}
