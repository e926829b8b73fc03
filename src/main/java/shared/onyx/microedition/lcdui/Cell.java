package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;

/** A cell of a row: an item and its share (weight) of the row's width. */
public class Cell {
	public final Item item;
	public final int weight;
	/** Lines the cell is high (1 = one line). */
	public final int height;

	public Cell(Item item, int weight, int height) {
		this.item = item;
		this.weight = weight;
		this.height = height;
	}

	public Cell(Item item, int weight) {
		this(item, weight, 1);
	}

	public Cell(Item item) {
		this(item, 1, 1);
	}
}
