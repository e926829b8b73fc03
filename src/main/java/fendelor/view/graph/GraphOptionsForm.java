package fendelor.view.graph;

import javax.microedition.ui.aa;
import javax.microedition.ui.ar;
import javax.microedition.ui.o;
import javax.microedition.ui.p;
import javax.microedition.ui.v;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckItem;
import shared.onyx.microedition.lcdui.ItemStateStore;
import shared.onyx.microedition.lcdui.ListType;

import fendelor.dialogs.App;

/**
 * Multiple-choice list of graph types, grouped into primary and secondary. Their checked states
 * persist under "prop_lastgraph_state".
 */
public class GraphOptionsForm extends aa implements p
{
	public CheckItem elevationGraph;
	public CheckItem speedGraph;
	public CheckItem heartRateGraph;
	public CheckItem cadenceGraph;
	public CheckItem temperatureGraph;
	public CheckItem powerGraph;

	public GraphOptionsForm()
	{
		super(StringTable.graphOptions, ListType.MULTIPLE);

		elevationGraph = createGraphOption(StringTable.elevationGraph);
		speedGraph = createGraphOption(StringTable.speedGraph);
		heartRateGraph = createGraphOption(StringTable.heartRateGraph);
		cadenceGraph = createGraphOption(StringTable.cadenceGraph);
		temperatureGraph = createGraphOption(StringTable.temperatureGraph);
		powerGraph = createGraphOption(StringTable.powerGraph);

		b(new ar(StringTable.primaryGraphs, 10));
		b(elevationGraph);
		b(speedGraph);
		b(heartRateGraph);
		b(new ar(StringTable.secondaryGraphs, 10));
		b(cadenceGraph);
		b(temperatureGraph);
		b(powerGraph);

		a(App.backCommand);
		a(this);

		// Stored choices are restored first, and the defaults are applied only when load returns
		// false.
		if (!ItemStateStore.load("prop_lastgraph_state", getGraphStates()))
		{
			elevationGraph.setChecked(true);
			speedGraph.setChecked(true);
			powerGraph.setChecked(true);
		}
	}

	private static CheckItem createGraphOption(String text)
	{
		CheckItem result = new CheckItem(text);
		result.setChecked(true);
		return result;
	}

	/**
	 * Load and save both use this order. Reordering the array would restore stored states into the
	 * wrong options.
	 */
	private Object[] getGraphStates()
	{
		return new Object[] {elevationGraph, speedGraph, heartRateGraph, cadenceGraph, temperatureGraph, powerGraph };
	}

	/**
	 * Every command stores the current choices before l() runs.
	 */
	@Override
	public void a(o command, v sender)
	{
		// Graph-Benutzerauswahl speichern
		ItemStateStore.save("prop_lastgraph_state", getGraphStates());

		l();
	}
}
