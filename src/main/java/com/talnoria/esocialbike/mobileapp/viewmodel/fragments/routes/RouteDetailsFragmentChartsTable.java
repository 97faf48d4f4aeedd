/*
 * Shows one route's statistics, one item of the stats km array per segment, as a combined chart
 * and as a table. onCreateView reads the route from the fragment arguments, wires the views and
 * requests the route's stats with this fragment as the response listener. onResponseParsed then
 * either shows the empty layout, or calls updateCharts and fills the RecyclerView through
 * RouteStatsAdapter. updateCharts rebuilds the whole CombinedChart from the shared stats field:
 * pace on the left axis, cadence and rescaled elevation on the right, plus dashed average lines, a
 * marker icon and zero-height labelled bars. Between onCreateView and onDestroyView the fragment
 * is also registered with DataLoggerLogic as an Observer.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes;

import app.text.AppHelpers;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RouteKmStats;
import com.talnoria.esocialbike.mobileapp.services.rest.response.routes.RoutesStatsResponse;
import com.talnoria.esocialbike.mobileapp.util.chartvalueformatter.SitaelIncrementalLabelFormatter;
import com.talnoria.esocialbike.mobileapp.util.chartvalueformatter.SitaelNullLabelFormatter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteStatsAdapter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineRadarDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RouteDetailsFragmentChartsTable extends Fragment implements Observer, VolleyResponseListener {

private CombinedChart chart;
private TextView headerMeasure;
private ImageView nextButton;
/**
 * Stays true until the first chart build, which then clicks nextButton once to rebuild the chart;
 * clearing it keeps that self-click from repeating.
 */
boolean firstLoad = true;

private View chartsLayout;
private LinearLayout emptyLayout;

private RouteEntityV2 route;
/**
 * Null until onResponseParsed stores the reply; read by updateCharts and by the next-button
 * listener.
 */
private RoutesStatsResponse stats;
private RecyclerView statsRecyclerView;

private final View.OnClickListener nextClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Clicks only rebuild once a reply with a non-empty km array has arrived; earlier clicks
		// do nothing.
		if (stats != null && stats.getKmArray() != null && !stats.getKmArray().isEmpty())
			updateCharts();
	}
};

@Override
public void update(Observable observable, Object o) {
	//Do nothing
}

/**
 * kmArray is dereferenced before the emptiness check below, so callers must only call this when
 * stats and its km array are non-null, as both callers check first.
 */
private void updateCharts(){
	List<RouteKmStats> kmArray = stats.getKmArray();

	// draw background
	chart.getDescription().setEnabled(false);
	chart.setBackgroundColor(Color.WHITE);
	chart.setDrawGridBackground(false);
	chart.setDrawBarShadow(false);
	chart.setHighlightFullBarEnabled(false);

	// With more than 7 segments, zooming cannot narrow the view below 7 units; shorter routes can
	// zoom down to 1. The maximum lets a fully zoomed-out chart show every segment.
	if (kmArray.size() > 7)
		chart.setVisibleXRangeMinimum(7);
	else
		chart.setVisibleXRangeMinimum(1);

	chart.setVisibleXRangeMaximum(kmArray.size());

	// Bars are drawn first, lines over them and scatter last, so the marker icon sits on top.
	chart.setDrawOrder(new CombinedChart.DrawOrder[]{
			CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
	});

	Legend l = chart.getLegend();
	l.setWordWrapEnabled(true);
	l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
	l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
	l.setDrawInside(false);

	YAxis rightAxis = chart.getAxisRight();
	rightAxis.setDrawGridLines(false);
	rightAxis.setEnabled(true);
	rightAxis.setValueFormatter(new SitaelNullLabelFormatter());
	rightAxis.setAxisMinimum(0f);

	YAxis leftAxis = chart.getAxisLeft();
	leftAxis.setDrawGridLines(false);
	leftAxis.setEnabled(true);
	leftAxis.setValueFormatter(new SitaelNullLabelFormatter());
	leftAxis.setAxisMinimum(0f);

	XAxis xAxis = chart.getXAxis();
	xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	xAxis.setValueFormatter(new SitaelNullLabelFormatter());
	xAxis.setAxisMinimum(0f);
	// Each segment takes one X unit on an axis running from 0 to n, and entries use index + 0.5 so
	// points sit mid-unit; for 3 segments the axis is 0–3 and the points fall at 0.5, 1.5 and 2.5.
	xAxis.setGranularity(1f);
	xAxis.setDrawGridLines(true);
	xAxis.setAxisMaximum(stats.getKmArray().size());

	CombinedData data = new CombinedData();

	data.setHighlightEnabled(false);

	ScatterData scatterData = new ScatterData();
	scatterData.setHighlightEnabled(false);


	LineData lineData = new LineData();
	lineData.setHighlightEnabled(false);

	BarData barData = new BarData();
	barData.setHighlightEnabled(false);

	if (stats != null && stats.getKmArray() != null && !stats.getKmArray().isEmpty()) {
		ArrayList<Entry> yValsCadence = new ArrayList<>();
		// Extremes start from the first element; the loop still visits index 0, which leaves them
		// unchanged.
		float cadenceMax = kmArray.get(0).getCadence();
		float cadenceMin = kmArray.get(0).getCadence();
		ArrayList<Entry> yValsPace = new ArrayList<>();
		float paceMax = kmArray.get(0).getPace();
		float paceMin = kmArray.get(0).getPace();
		ArrayList<Entry> yValsElevation = new ArrayList<>();
		float elevationMax = kmArray.get(0).getElevation();
		float elevationMin = kmArray.get(0).getElevation();
		ArrayList<BarEntry> yValsBar = new ArrayList<>();

		float xMinPace = 0;

		for (int index = 0; index < kmArray.size(); index++) {

			float pace = kmArray.get(index).getPace();
			if (paceMax <= pace)
				paceMax = pace;
			// Using >= lets ties move the marker, so xMinPace ends at the last lowest pace; paces
			// 5, 4, 4 give xMinPace 2.5.
			if (paceMin >= pace) {
				paceMin = pace;
				xMinPace = index + 0.5f;
			}
			yValsPace.add(new Entry(index + 0.5f, pace));

			float elevation = kmArray.get(index).getElevation();
			if (elevationMax <= elevation)
				elevationMax = elevation;
			if (elevationMin >= elevation)
				elevationMin = elevation;
			yValsElevation.add(new Entry(index + 0.5f, elevation));

			if (shouldShowCadence()) {
				float cadence = kmArray.get(index).getCadence();
				if (cadenceMax <= cadence)
					cadenceMax = cadence;
				if (cadenceMin >= cadence)
					cadenceMin = cadence;
				yValsCadence.add(new Entry(index + 0.5f, cadence));
			}

			// One zero-height bar per segment on the right axis; only its value label shows, with
			// text from SitaelIncrementalLabelFormatter.
			yValsBar.add(new BarEntry(index + 0.5f, 0f));
		}

		if (shouldShowCadence()){
			// Para que la escala de elevacion quede en la última tercera parte del grafico
			for (Entry entry: yValsElevation) {
				// Scales each elevation by cadenceMax / elevationMax / 3, so the highest elevation
				// lands at cadenceMax / 3. With cadenceMax 90 and elevationMax 300, 300 becomes 30
				// and 150 becomes 15; the right axis tops at 112.5, so the peak reaches about 27%
				// of the height. It is skipped when elevationMax is 0 to avoid dividing by zero.
				if (elevationMax != 0)
					entry.setY(entry.getY() * cadenceMax / elevationMax / 3);
			}
		} else {
			// Para que la escala de elevacion quede en la última tercera parte del grafico
			cadenceMax = elevationMax * 3;
		}


		int color = ContextCompat.getColor(getActivity(), R.color.color_chart_red);
		LineDataSet dataSetPace = createLineDataSet(yValsPace,
				RouteDetailLogic.getRouteDataValueLabel(getActivity().getApplicationContext(), RouteDetailLogic.RouteDataValues.PACE), color, RouteDetailLogic.RouteDataValues.PACE);

		lineData.addDataSet(dataSetPace);

		if (shouldShowCadence()){
			int color2 = ContextCompat.getColor(getActivity(), R.color.color_chart_green);

			LineDataSet dataSetCadence = createLineDataSet(yValsCadence,
					RouteDetailLogic.getRouteDataValueLabel(getActivity().getApplicationContext(), RouteDetailLogic.RouteDataValues.CADENCE), color2, RouteDetailLogic.RouteDataValues.CADENCE);
			lineData.addDataSet(dataSetCadence);
		}

		// Leaves 25% headroom above the highest pace; paceMax 6 gives a left-axis top of 7.5.
		leftAxis.setAxisMaximum(paceMax + paceMax * 0.25f);

		int color3 = ContextCompat.getColor(getActivity(), R.color.color_chart_blue);

		// Stored as LineRadarDataSet because only the elevation line gets the gradient fill.
		LineRadarDataSet dataSetElevation = createLineDataSet(yValsElevation,
				RouteDetailLogic.getRouteDataValueLabel(getActivity().getApplicationContext(), RouteDetailLogic.RouteDataValues.ELEVATION), color3, RouteDetailLogic.RouteDataValues.ELEVATION);
		dataSetElevation.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.graph_blue_gradient));
		dataSetElevation.setDrawFilled(true);
		lineData.addDataSet(dataSetElevation);

		BarDataSet set1 = new BarDataSet(yValsBar, "");
		set1.setDrawValues(true);
		int colorBar = Color.BLACK;
		set1.setValueTextColor(colorBar);
		set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
		set1.setValueFormatter(new SitaelIncrementalLabelFormatter());
		set1.setHighlightEnabled(false);
		barData.addDataSet(set1);
		barData.setBarWidth(1);

		rightAxis.setAxisMaximum(cadenceMax + cadenceMax * 0.25f);

		//Avg pace
		ArrayList<Entry> yValsAvgPace = new ArrayList<>();
		// Marker at the X of the lowest pace and at paceMax * 1.125, which is 90% of the left axis
		// height (6.75 of 7.5 for paceMax 6), above the pace line.
		yValsAvgPace.add(new Entry(xMinPace, paceMax + paceMax * 0.125f,
				ContextCompat.getDrawable(getActivity(), R.drawable.esb_route_avgpace)));

		ScatterDataSet scatterAvgPaceDataSet = new ScatterDataSet(yValsAvgPace, "");
		scatterAvgPaceDataSet.disableDashedHighlightLine();
		scatterAvgPaceDataSet.setDrawHighlightIndicators(false);
		scatterAvgPaceDataSet.setDrawIcons(true);
		scatterAvgPaceDataSet.setDrawValues(false);
		scatterAvgPaceDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
		// Zero shape size leaves only the icon from the entry visible.
		scatterAvgPaceDataSet.setScatterShapeSize(0f);
		scatterAvgPaceDataSet.setScatterShapeHoleRadius(0f);
		scatterAvgPaceDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

		scatterData.addDataSet(scatterAvgPaceDataSet);

		// Linea paralela al eje X (PACE)
		LineDataSet dataSetAvgPace = createAverageLineDataSet(yValsPace, color, RouteDetailLogic.RouteDataValues.PACE);
		lineData.addDataSet(dataSetAvgPace);

		// Linea paralela al eje X (CADENCE)
		if (shouldShowCadence()) {
			LineDataSet dataSetAvgCadence = createAverageLineDataSet(yValsCadence, ContextCompat.getColor(getActivity(), R.color.color_chart_green), RouteDetailLogic.RouteDataValues.CADENCE);
			lineData.addDataSet(dataSetAvgCadence);
		}




		// Each setData call adds a different data type, so line, scatter and bar data all end up
		// in the combined chart.
		data.setData(lineData);
		data.setData(scatterData);
		data.setData(barData);

		chart.setData(data);

		// Read after chart.setData, which computes the legend from the datasets. Datasets built
		// with empty labels (bars, marker, average lines) are dropped, leaving pace, cadence and
		// elevation.
		LegendEntry[] entries = l.getEntries();
		List<LegendEntry> newEntries = new ArrayList<>();
		for (LegendEntry entry: entries) {
			if (!entry.label.equals("")){
				newEntries.add(entry);
			}
		}

		l.setCustom(newEntries);


		chart.invalidate();

		if (firstLoad){
			firstLoad = false;
			// Its listener calls updateCharts again; firstLoad is already false, so the nested
			// call does not click again.
			nextButton.performClick();
		}

	}


	}

/**
 * Builds a smooth cubic line without circles or values; pace goes on the left axis and every other
 * value on the right.
 */
private LineDataSet createLineDataSet(ArrayList<Entry> entries, String label, int color, RouteDetailLogic.RouteDataValues routeDataValue) {
	LineDataSet set = new LineDataSet(entries, label);
	set.setColor(color);
	set.setLineWidth(2.5f);
	set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
	set.setDrawValues(false);
	set.setDrawCircles(false);

	set.disableDashedHighlightLine();
	set.setDrawHighlightIndicators(false);

	if (routeDataValue == RouteDetailLogic.RouteDataValues.PACE)
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
	else
		set.setAxisDependency(YAxis.AxisDependency.RIGHT);

	return set;
}

/**
 * Averages the Y values and spans the first to the last segment centre; paces 4, 5, 6 give a line
 * at 5 from 0.5 to 2.5. Callers pass only non-empty lists, since an empty one would compute 0/0.
 */
private LineDataSet createAverageLineDataSet(ArrayList<Entry> entries, int color, RouteDetailLogic.RouteDataValues routeDataValue) {
	float avgDataValue = 0;
	for (Entry value: entries)
		avgDataValue += value.getY();

	avgDataValue = avgDataValue / entries.size();

	ArrayList<Entry> yValsAvg = new ArrayList<>();

	yValsAvg.add(new Entry(0.5f, avgDataValue));
	yValsAvg.add(new Entry(entries.size() - 0.5f, avgDataValue));


	// The empty label keeps this line out of the filtered legend.
	LineDataSet set = new LineDataSet(yValsAvg, "");

	set.setLineWidth(2f);
	set.enableDashedLine(10f, 10f, 0f);
	set.setColor(color);
	set.setDrawValues(false);
	set.setDrawCircles(false);

	set.disableDashedHighlightLine();
	set.setDrawHighlightIndicators(false);

	if (routeDataValue == RouteDetailLogic.RouteDataValues.PACE)
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
	else
		set.setAxisDependency(YAxis.AxisDependency.RIGHT);

	return set;

}

private boolean shouldShowCadence() {
	// Reads a boolean resource on every call, so the choice can vary by resource configuration.
	// The fragment must be attached, because getActivity is dereferenced.
	return getActivity().getResources().getBoolean(R.bool.route_detail_fragment);
}


/**
 * The arguments must carry a serializable route under "EXTRA_ROUTE_ENTITY", which onCreateView
 * reads and then uses for its id.
 */
public static Fragment getInstance(Bundle args) {
	Fragment fragment = new RouteDetailsFragmentChartsTable();
	fragment.setArguments(args);
	return fragment;
}

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
	// Matched by the detach in onDestroyView.
	DataLoggerLogic.get().attach(this);

	View v = inflater.inflate(R.layout.fragment_route_details_page_charts, container, false);
	route = (RouteEntityV2) getArguments().getSerializable("EXTRA_ROUTE_ENTITY");

	statsRecyclerView = (RecyclerView) v.findViewById(R.id.route_stats_recyclerview);
	LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
	statsRecyclerView.setLayoutManager(linearLayoutManager);
	statsRecyclerView.setNestedScrollingEnabled(false);

	headerMeasure = (TextView) v.findViewById(R.id.fragment_route_detail_table_header_measure);
	// The unit header is set only when a user is loaded; otherwise the layout's own text stays.
	if (UserSingleton.get().getUser() != null) {
		if (AppHelpers.isMetricUnits())
			headerMeasure.setText(getString(R.string.unit_distance_km));
		else
			headerMeasure.setText(getString(R.string.unit_distance_mi));
	}

	nextButton = v.findViewById(R.id.next_value);
	nextButton.setOnClickListener(nextClickListener);

	chart = (CombinedChart) v.findViewById(R.id.route_chart_top);
	emptyLayout = (LinearLayout) v.findViewById(R.id.route_charts_empty);
	chartsLayout = v.findViewById(R.id.route_charts);

	// enable touch gestures
	chart.setHighlightFullBarEnabled(false);
	chart.setPinchZoom(true);
	chart.setScaleEnabled(true);
	// Y scaling is disabled, so pinch zoom only stretches the X axis.
	chart.setScaleYEnabled(false);


	// Asynchronous; the result comes back through onResponseParsed or onResponseError.
	RouteDetailLogic.getRouteStats(route.getId(), 1,this);

	return v;
}


@Override
public void onDestroyView() {
	DataLoggerLogic.get().detach(this);
	super.onDestroyView();
}

@Override
public void onResponseSuccess(String tag, String response) {

}

@Override
public void onResponseError(String message, int data) {
	// A failed request shows the same empty layout as a reply with no segments.
	UserInterfaceHelper.hide(chartsLayout);
	UserInterfaceHelper.show(emptyLayout);
}

@Override
public void onResponseParsed(String tag, Object response) {
	// The reply can arrive after the fragment is detached; updateCharts needs the activity for
	// colours and resources, so the reply is dropped.
	if (getActivity() == null)
		return;
	stats = (RoutesStatsResponse) response;

	if (stats == null || stats.getKmArray() == null || stats.getKmArray().isEmpty()) {
		UserInterfaceHelper.hide(chartsLayout);
		UserInterfaceHelper.show(emptyLayout);
	} else {
		UserInterfaceHelper.show(chartsLayout);
		UserInterfaceHelper.hide(emptyLayout);

		updateCharts();

		if (stats != null && stats.getKmArray() != null && !stats.getKmArray().isEmpty()) {
			// Each reply installs a new layout manager and adapter, and turns on nested scrolling,
			// which onCreateView had turned off.
			statsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			statsRecyclerView.setNestedScrollingEnabled(true);
			statsRecyclerView.setHasFixedSize(true);
			RouteStatsAdapter adapter = new RouteStatsAdapter(getActivity(), stats.getKmArray());
			statsRecyclerView.setAdapter(adapter);
		}
	}
}


}
