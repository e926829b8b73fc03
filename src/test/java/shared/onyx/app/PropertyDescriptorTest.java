package shared.onyx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shared.onyx.util.IntRange;

public class PropertyDescriptorTest {

	@Test
	public void valuesAreCheckedByTypeAndConstraint() {
		PropertyDescriptor number = new PropertyDescriptor(2, 3, 0, "Intervall", null);
		assertTrue(number.isValid(" 15 "));
		assertFalse(number.isValid("15s"));
		assertFalse(number.isValid(""));

		PropertyDescriptor range = new PropertyDescriptor(2, 3, 0, "Genauigkeit", null, new IntRange(5, 100, false));
		assertTrue(range.isValid("5"));
		assertTrue(range.isValid("100"));
		assertFalse(range.isValid("101"));
		assertFalse(range.isValid("fünf"));
		IntRange open = new IntRange(0, 10, true);
		assertFalse(open.isValid("0"));
		assertTrue(open.isValid("9"));
		assertFalse(open.isValid("10"));

		// a choice index setting (type 3) takes a choice's text or its index
		ChoiceList units = new ChoiceList(new String[] { "km", "mi", "nm" });
		PropertyDescriptor choice = new PropertyDescriptor(256, 3, 0, "Einheit", null, units);
		assertTrue(choice.isValid("mi"));
		assertTrue(choice.isValid("2"));
		assertFalse(choice.isValid("3"));
		assertFalse(choice.isValid("-1"));
		assertFalse(choice.isValid("yd"));
		assertEquals(1, units.indexOf("mi"));
		assertEquals(-1, units.indexOf(null));
		ChoiceList numbers = new ChoiceList(new String[] { "50", "100", "1" });
		assertEquals(2, numbers.indexOf("1")); // the text of a choice comes before an index

		PropertyDescriptor text = new PropertyDescriptor(2, 1, 0, "Name", null);
		assertTrue(text.isValid("beliebig"));
		assertTrue(PropertyDescriptor.yesNoOptions.isValid("true"));
		assertFalse(PropertyDescriptor.yesNoOptions.isValid("ja"));
	}
}
