/*
 * Form with six check boxes that choose which graphs to draw, grouped into primary and secondary
 * sections. The check box states are restored from the StateStore key prop_lastgraph_state at
 * construction and saved back there on every command. Without a stored state, elevation, speed and
 * power start checked.
 */
package fendelor.view.graph;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.SectionHeader;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.StateStore;
import shared.onyx.microedition.lcdui.FormStyle;

import fendelor.dialogs.App;

public class GraphOptionsForm extends StyledForm implements CommandListener
{
	/**
	 * Public, so other code can read the user's choices straight from these items.
	 */
	public CheckBoxItem elevationGraph;
	public CheckBoxItem speedGraph;
	public CheckBoxItem heartRateGraph;
	public CheckBoxItem cadenceGraph;
	public CheckBoxItem temperatureGraph;
	public CheckBoxItem powerGraph;

	public GraphOptionsForm()
	{
		super(StringTable.graphOptions, FormStyle.MULTIPLE);

		elevationGraph = createGraphOption(StringTable.elevationGraph);
		speedGraph = createGraphOption(StringTable.speedGraph);
		heartRateGraph = createGraphOption(StringTable.heartRateGraph);
		cadenceGraph = createGraphOption(StringTable.cadenceGraph);
		temperatureGraph = createGraphOption(StringTable.temperatureGraph);
		powerGraph = createGraphOption(StringTable.powerGraph);

		b(new SectionHeader(StringTable.primaryGraphs, 10));
		b(elevationGraph);
		b(speedGraph);
		b(heartRateGraph);
		b(new SectionHeader(StringTable.secondaryGraphs, 10));
		b(cadenceGraph);
		b(temperatureGraph);
		b(powerGraph);

		a(App.backCommand);
		a(this);

		// Load and save both pass the array from getGraphStates, so the same six items arrive in
		// the same order each time.
		if (!StateStore.load("prop_lastgraph_state", getGraphStates()))
		{
			// These defaults apply only when load returns false.
			elevationGraph.setChecked(true);
			speedGraph.setChecked(true);
			powerGraph.setChecked(true);
		}
	}

	private static CheckBoxItem createGraphOption(String text)
	{
		return new CheckBoxItem(text);
	}

	private Object[] getGraphStates()
	{
		return new Object[] {elevationGraph, speedGraph, heartRateGraph, cadenceGraph, temperatureGraph, powerGraph };
	}

	/**
	 * Every command stores the current choices before returnToPrevious() runs.
	 */
	@Override
	public void commandAction(Command command, Displayable sender)
	{
		// Graph-Benutzerauswahl speichern
		StateStore.save("prop_lastgraph_state", getGraphStates());

		returnToPrevious();
	}
}
