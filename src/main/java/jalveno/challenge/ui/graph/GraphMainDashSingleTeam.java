package jalveno.challenge.ui.graph;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring graph of the single and team challenge pages: the same drawing as GraphMainDashTeam
 * (member arcs on a 270 degree track, the value and its caption in the middle).
 */
public class GraphMainDashSingleTeam extends GraphMainDashTeam {

	public GraphMainDashSingleTeam(Context context) {
		super(context);
	}

	public GraphMainDashSingleTeam(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphMainDashSingleTeam(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
