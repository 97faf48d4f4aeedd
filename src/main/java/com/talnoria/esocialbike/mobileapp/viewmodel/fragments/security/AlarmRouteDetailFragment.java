/*
 * Loads one alarm route's detail from the server and shows it as date, duration and bike text plus
 * a route drawn on a map. onCreate sends the request with the fragment as listener, and
 * onResponseSuccess parses the JSON with Gson and calls fillView. Drawing needs both the parsed
 * detail and the map surface from onSurfaceCreated, which can arrive in either order, so drawRoute
 * is called from both fillView and onSurfaceCreated and does nothing until both are set. The route
 * becomes a red polyline with start and end markers, and the camera is fitted to the box around
 * its positions. onInAlarm swaps the toolbar background between the alarm and normal overlays.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.security;

import app.text.AppHelpers;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.AlarmRouteDetailEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.AlarmRouteDetailActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class that represents the detail fragment of an alarm route
 */

public class AlarmRouteDetailFragment extends Fragment implements VolleyResponseListener, AlarmRouteDetailActivity.OnAlarmEventListener,
        SKMapSurfaceCreatedListener {
    public static final String TAG = AlarmRouteDetailFragment.class.getSimpleName();

    //Vues
    private TextView dateYearText;
    private TextView dateText;
    private TextView durationText;
    private TextView brandBikeText;
    private TextView bikeModelText;
    private ImageView backgroundImage;

    private SKMapViewHolder mapViewHolder;
    private SKMapSurfaceView mapSurfaceView;

    //Marker counter
    private int markerCount = 0;

    /**
     * Stays null until the server response is parsed; drawRoute checks it so a map that is ready
     * first draws nothing yet.
     */
    private AlarmRouteDetailEntity alarmRouteDetail;
    /**
     * Read from the "ALARM_ROUTE_ID" argument; Bundle.getInt gives 0 when the key is absent.
     */
    private int alarmRouteId;

    /*
     * Constructors
     */
    public static AlarmRouteDetailFragment newInstance(@Nullable Bundle bundle) {
        AlarmRouteDetailFragment fragment = new AlarmRouteDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fill the view fields
     */
    public void fillView() {
        // These formats are used only for the year and for placeholder text; the main date is not
        // reformatted here.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d HH:mm");
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
        String date;
        String dateYear;
        // Without a date, both fields show the pattern text itself, for example "yyyy" in the year
        // field.
        if (alarmRouteDetail.getDate()== null) {
            date = dateFormat.toPattern();
            dateYear = dateFormatYear.toPattern();
        } else {
            // Starts as the current time, so if the date string cannot be parsed as yyyy-MM-dd the
            // year shown is the current one and the error goes to Crashlytics.
            Date date1 = new Date();

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date1 = inputFormat.parse(alarmRouteDetail.getDate());
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);

            }
            // The main date field takes the last position timestamp string exactly as received,
            // not the parsed date.
            date = alarmRouteDetail.getLastPositionTimestamp();
           dateYear = dateFormatYear.format(date1);
        }

        dateText.setText(date);
        dateYearText.setText(dateYear);

        durationText.setText(alarmRouteDetail.getDuration());

        // With a nickname, brand and model are joined in the brand field and the nickname fills
        // the model field; brand "B", model "M", nickname "N" shows "B M" and "N". Without one,
        // each field gets its own value.
        if(alarmRouteDetail.getBikeNickname()!= null && !alarmRouteDetail.getBikeNickname().isEmpty()) {
            brandBikeText.setText(alarmRouteDetail.getBrandName()+" "+alarmRouteDetail.getBikeModel());
            bikeModelText.setText(alarmRouteDetail.getBikeNickname());
        }else{
            bikeModelText.setText(alarmRouteDetail.getBikeModel());
            brandBikeText.setText(alarmRouteDetail.getBrandName());
        }
        // Draws at once only if the map surface already exists; otherwise onSurfaceCreated draws
        // later.
        drawRoute();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, because getArguments() is dereferenced. The request goes out
        // before any view exists, and fillView needs the views, so it relies on the response
        // arriving after onCreateView.
        this.alarmRouteId = getArguments().getInt("ALARM_ROUTE_ID");
        SecurityLogic.getInstance().getAlarmRouteDetail(AppHelpers.getCurrentUserId(), this.alarmRouteId, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_alarm_route_detail, container, false);

        dateYearText = (TextView) layout.findViewById(R.id.dateYear);
        dateText = (TextView) layout.findViewById(R.id.dateDetail);
        durationText = (TextView) layout.findViewById(R.id.durationDetail);
        brandBikeText = (TextView) layout.findViewById(R.id.brandBikeAlarmDetail);
        bikeModelText = (TextView) layout.findViewById(R.id.bikeModelAlarmDetail);

        // The holder reports its surface through onSurfaceCreated; onPause and onResume forward
        // lifecycle calls to it.
        mapViewHolder = (SKMapViewHolder) layout.findViewById(R.id.map_surface_holder);

        //set the fragment as listener. Must be implemented
        mapViewHolder.setMapSurfaceCreatedListener(this);

        //Annotation selections are ignored
        mapViewHolder.setMapAnnotationListener(annotation -> {});

        backgroundImage = (ImageView) layout.findViewById(R.id.backgroundImageToolbar);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled only after the fragment is destroyed, when onPause and onResume no longer run.
        mapViewHolder = null;
    }

    /**
     * Function that is called when the security alarm state is known
     * @param inAlarm true if security alarm is on
     */
    @Override
    public void onInAlarm(boolean inAlarm) {
        // Needs the view created and the fragment attached, since it uses backgroundImage and
        // getActivity().
        if (inAlarm) {
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_bg_overlay_alarm));
        }else{
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_bg_overlay));
        }
    }

    /**
     * Function called when back button is pushed
     */
    @Override
    public void onBackPressed() {
        //Nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map holder must be paused and resumed along with the fragment.
        mapViewHolder.onPause();
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
        //Empty
    }

    @Override
    public void onResponseParsed(String requestTag, Object responseTag) {
        //Nothing
    }


    @Override
    public void onResponseSuccess(String requestTag, String response) {
        Gson gson = new Gson();
        // Only the "alarmRouteDetail" tag is handled, and only while attached, because fillView
        // and drawRoute use getActivity() for colors, inflation and dp conversion.
        if(requestTag.equals("alarmRouteDetail") && getActivity() != null){
            alarmRouteDetail = gson.fromJson(response, AlarmRouteDetailEntity.class);
            fillView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
    }

    /**
     * Initialize the map
     * @param skMapViewHolder viewholder with the mapSurfaceView
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        // The surface is kept for drawRoute and addRouteMarker: a flat 2D map that zooms and
        // rotates but does not track or show the device position.
        mapSurfaceView = skMapViewHolder.getMapSurfaceView();
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(false);

        //Map style
        mapSurfaceView.getMapSettings().setMapStyle(new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath()
                + "grayscalestyle/", "grayscalestyle.json"));

        // Covers the case where the detail arrived before the map surface.
        drawRoute();
    }

    /**
     * Add marker on the map
     * @param identifier marker identifier
     * @param res resource layout
     * @param coordinates map coordinates of the marker
     */
    private void addRouteMarker(int identifier, int res, double coordinates[]) {
        // Index 0 holds the latitude and index 1 the longitude, in the order drawRoute builds
        // them; identifier comes from markerCount so each marker gets a new id.
        SKAnnotation annotation = new SKAnnotation(identifier);
        annotation.setLocation(new SKCoordinate(coordinates[0], coordinates[1]));

        final SKAnnotationView annotationView = new SKAnnotationView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is handed to the annotation view rather than
        // added to the layout.
        View myAnnotationView = inflater.inflate(res, null, false);
        annotationView.setView(myAnnotationView);

        annotation.setAnnotationView(annotationView);
        // A minimum zoom of 0 keeps the marker shown from the widest zoom level upward.
        annotation.setMinimumZoomLevel(0);

        mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    /**
     * Draw route of the map
     */
    private void drawRoute() {
        // Runs only with a map surface and at least one position; any missing piece makes it a
        // no-op.
        if (mapSurfaceView != null && alarmRouteDetail != null && alarmRouteDetail.getPositions() != null && alarmRouteDetail.getPositions().length > 0) {
            // All four extremes start at the first position so the comparisons below always have a
            // value to beat.
            SKCoordinate maxCoordinate = new SKCoordinate(alarmRouteDetail.getPositions()[0].getLatitude(), alarmRouteDetail.getPositions()[0].getLongitude());
            SKCoordinate maxLongitudeCoordinate = new SKCoordinate(alarmRouteDetail.getPositions()[0].getLatitude(), alarmRouteDetail.getPositions()[0].getLongitude());
            SKCoordinate minCoordinate = new SKCoordinate(alarmRouteDetail.getPositions()[0].getLatitude(), alarmRouteDetail.getPositions()[0].getLongitude());
            SKCoordinate minLongitudeCoordinate = new SKCoordinate(alarmRouteDetail.getPositions()[0].getLatitude(), alarmRouteDetail.getPositions()[0].getLongitude());
            // Polyline nodes with consecutive repeats removed; positions A, A, B, A become A, B,
            // A.
            ArrayList<SKCoordinate> listPolyley = new ArrayList<>();

            // Each step compares against the last node kept, not against all earlier ones.
            for (int i = 0; i < alarmRouteDetail.getPositions().length; i++) {
                SKCoordinate coordinate = new SKCoordinate(alarmRouteDetail.getPositions()[i].getLatitude(), alarmRouteDetail.getPositions()[i].getLongitude());

                //Con esto filtro coordenadas duplicadas
                if (listPolyley.isEmpty() || AppHelpers.getFromEnd(listPolyley, 1).getLongitude() != coordinate.getLongitude() || AppHelpers.getFromEnd(listPolyley, 1).getLatitude() != coordinate.getLatitude()) {
                    // Extremes are updated only for kept nodes; a skipped repeat equals the
                    // previous node and could not change them.
                    listPolyley.add(coordinate);

                    //Obtención de las coordenadas máximas y mínimas
                    if (coordinate.getLatitude() > maxCoordinate.getLatitude())
                        maxCoordinate =  coordinate;
                    // Latitude and longitude extremes are tracked separately, so the box corners
                    // mix values from different positions.
                    if (coordinate.getLatitude() < minCoordinate.getLatitude())
                        minCoordinate = coordinate;
                    if (coordinate.getLongitude() > maxLongitudeCoordinate.getLongitude())
                        maxLongitudeCoordinate = coordinate;
                    if (coordinate.getLongitude() < minLongitudeCoordinate.getLongitude())
                        minLongitudeCoordinate = coordinate;

                    //Añade primer y último marcador
                    if (i == 0 && alarmRouteDetail.getPositions().length != 1)
                        addRouteMarker(markerCount++, R.layout.layout_pointer_red, new double[]{coordinate.getLatitude(), coordinate.getLongitude()});
                }
                // The end marker is placed at the last position even when it was a repeat and not
                // kept. With one position only this marker appears, since the start marker needs
                // more than one.
                if (i == alarmRouteDetail.getPositions().length - 1)
                    addRouteMarker(markerCount++, R.layout.layout_pointer_red_shadow, new double[]{coordinate.getLatitude(), coordinate.getLongitude()});
            }
            //Coger las dos coordenadas máximas
            SKCoordinate northwest = new SKCoordinate(maxCoordinate.getLatitude(), minLongitudeCoordinate.getLongitude());
            // The second corner, held in southwest, pairs the smallest latitude with the largest
            // longitude, opposite northwest.
            SKCoordinate southwest = new SKCoordinate(minCoordinate.getLatitude(), maxLongitudeCoordinate.getLongitude());
            // This box is what the camera is fitted to, with paddings converted from dp to pixels
            // for the screen density.
            SKBoundingBox boundingBox = new SKBoundingBox(northwest, southwest);

            //Dibuja polyline
            SKPolyline skPolyline = new SKPolyline();
            // Fill and outline use the same red with the same size 8, so the outline does not show
            // as a separate color.
            skPolyline.setColor(colorToFloatArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));
            skPolyline.setLineSize(8);
            // A fixed identifier shared by every polyline this method adds.
            skPolyline.setIdentifier(9999);
            skPolyline.setNodes(listPolyley);
            skPolyline.setOutlineSize(8);
            skPolyline.setOutlineColor(colorToFloatArray(ContextCompat.getColor(getActivity(), R.color.color_esb_red)));
            mapSurfaceView.addPolyline(skPolyline);

            //Ajuste cámara mapa 20, 20, 40, 20
            mapSurfaceView.fitBoundingBox(boundingBox, UserInterfaceHelper.fromDpToPx(getActivity(),20),
                    UserInterfaceHelper.fromDpToPx(getActivity(),20), UserInterfaceHelper.fromDpToPx(getActivity(),40),
                    UserInterfaceHelper.fromDpToPx(getActivity(),20));
        }
    }

    /**
     * Conversion RGB to float
     * @param color color value in int
     * @return color value in float
     */
    private float[] colorToFloatArray(int color){
        // Turns a packed ARGB int into channels from 0 to 1, returned as r, g, b, alpha with alpha
        // last; 0xFF800000 gives about 0.502, 0, 0, 1.
        float r = ((float) (color >> 16 & 0xFF))/255;
        float g = ((float) (color >> 8 & 0xFF))/255;
        float b = ((float) (color & 0xFF))/255;
        // Alpha is taken from the top byte even though it is placed last in the array.
        float alpha = ((float) (color >> 24 & 0xFF))/255;
        return new float[]{r,g,b,alpha};
    }

}
