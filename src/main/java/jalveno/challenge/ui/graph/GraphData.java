package jalveno.challenge.ui.graph;

/**
 * One arc of GraphMainMenu: its share of the 270 degree track (percent, out of 100) and its
 * colour.
 */
public class GraphData {
	public float percent;
	public int color;
}
