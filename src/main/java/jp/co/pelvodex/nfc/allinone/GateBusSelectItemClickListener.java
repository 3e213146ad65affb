/*
 * Opens GateBusSendActivity for the list row that was tapped. It takes the station at that
 * position from the static GateBusSelectActivity.stations list. It then builds one Intent holding
 * three groups of extras: the shared entry context, the chosen station's fields under "sta_" keys,
 * and the static carInfo's fields under "car_" keys. Extras are read back by key, so each key
 * string here is part of the contract with the activity being started.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class GateBusSelectItemClickListener implements AdapterView.OnItemClickListener {
    final GateBusSelectActivity activity;

    GateBusSelectItemClickListener(GateBusSelectActivity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        GateBusSelectActivity.StationInfo localStationInfo = null;
        // A position at or past the end of stations leaves localStationInfo null, so the tap
        // starts nothing.
        if (paramInt < GateBusSelectActivity.stations.size()) {
            localStationInfo = (GateBusSelectActivity.StationInfo) GateBusSelectActivity.stations.get(paramInt);
        }
        if (localStationInfo != null) {
            Intent localIntent = new Intent(this.activity, GateBusSendActivity.class);
            // These seven values come from static fields of GateBusSelectActivity. They are the
            // same for every row, whichever one is tapped.
            localIntent.putExtra("sta_ent", GateBusSelectActivity.staEnt);
            localIntent.putExtra("sta_id", GateBusSelectActivity.staId);
            localIntent.putExtra("sta_iodir", GateBusSelectActivity.staIoDir);
            localIntent.putExtra("date", GateBusSelectActivity.date);
            localIntent.putExtra("time", GateBusSelectActivity.time);
            localIntent.putExtra("datastr", GateBusSelectActivity.dataStr);
            localIntent.putExtra("cardname", GateBusSelectActivity.cardName);
            // From here to sta_coord, the values come from the tapped StationInfo. Some keys
            // differ from the field names, for example office goes out as "sta_eigyosyo".
            localIntent.putExtra("sta_index", localStationInfo.index);
            localIntent.putExtra("sta_start", localStationInfo.start);
            localIntent.putExtra("sta_end", localStationInfo.end);
            localIntent.putExtra("sta_vehicle", localStationInfo.vehicle);
            localIntent.putExtra("sta_enterprise1", localStationInfo.enterprise1);
            localIntent.putExtra("sta_enterprise2", localStationInfo.enterprise2);
            localIntent.putExtra("sta_eigyosyo", localStationInfo.office);
            localIntent.putExtra("sta_line", localStationInfo.line);
            localIntent.putExtra("sta_keito", localStationInfo.keito);
            localIntent.putExtra("sta_ekinum", localStationInfo.ekiNum);
            localIntent.putExtra("sta_name1", localStationInfo.name1);
            localIntent.putExtra("sta_name1k", localStationInfo.name1Kana);
            localIntent.putExtra("sta_name1r", localStationInfo.name1Romaji);
            localIntent.putExtra("sta_name2", localStationInfo.name2);
            localIntent.putExtra("sta_name2k", localStationInfo.name2Kana);
            localIntent.putExtra("sta_name2r", localStationInfo.name2Romaji);
            localIntent.putExtra("sta_name3", localStationInfo.name3);
            localIntent.putExtra("sta_name3k", localStationInfo.name3Kana);
            localIntent.putExtra("sta_name3r", localStationInfo.name3Romaji);
            localIntent.putExtra("sta_addr", localStationInfo.address);
            localIntent.putExtra("sta_coord", localStationInfo.coordinates);
            // carInfo is static and is read on every tap. It must already be set when a row is
            // tapped, or these lines throw a NullPointerException.
            localIntent.putExtra("car_ent", GateBusSelectActivity.carInfo.entrance);
            localIntent.putExtra("car_id", GateBusSelectActivity.carInfo.id);
            localIntent.putExtra("car_index", GateBusSelectActivity.carInfo.index);
            localIntent.putExtra("car_start", GateBusSelectActivity.carInfo.start);
            localIntent.putExtra("car_end", GateBusSelectActivity.carInfo.end);
            localIntent.putExtra("car_lastchk", GateBusSelectActivity.carInfo.lastCheck);
            localIntent.putExtra("car_vehicle", GateBusSelectActivity.carInfo.vehicle);
            localIntent.putExtra("car_enterprise1", GateBusSelectActivity.carInfo.enterprise1);
            localIntent.putExtra("car_enterprise2", GateBusSelectActivity.carInfo.enterprise2);
            localIntent.putExtra("car_eigyosyo", GateBusSelectActivity.carInfo.office);
            localIntent.putExtra("car_line", GateBusSelectActivity.carInfo.line);
            localIntent.putExtra("car_keito", GateBusSelectActivity.carInfo.keito);
            localIntent.putExtra("car_code", GateBusSelectActivity.carInfo.code);
            localIntent.putExtra("car_number", GateBusSelectActivity.carInfo.number);
            localIntent.putExtra("car_model", GateBusSelectActivity.carInfo.model);
            // The new activity is started from the list's activity, so the extras arrive as it is
            // created.
            this.activity.startActivity(localIntent);
        }
    }
}
