package miriren.groups.listener;

import miriren.groups.adapter.FlowAdapterView;

/**
 * Also receives view switch events through the inherited FlowAdapterView.ViewSwitchListener.
 */
public interface FlowIndicator extends FlowAdapterView.ViewSwitchListener {
	/** Sets the FlowView for which this FlowIndicator is indicating position */
	public void setFlowAdapterView(FlowAdapterView flow);

	/** Notification that the position of the FlowView has changed */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
