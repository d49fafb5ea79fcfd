/*
 * Maps rows of the devices table onto DbDevice objects for the shared adapter. It names the table,
 * its _id key and the fourteen columns queried, and parseRecord reads one cursor row into a
 * DbDevice.
 */
package com.brilazo.app.model.database;

import android.content.Context;
import android.database.Cursor;

import com.brilazo.app.model.type.DbDevice;
import com.brilazo.app.util.JsonUtil;

public class DbDevicesTable extends DbBaseAdapter {

  private final String[] fullProjection = new String[] {
          "_id", "name", "response_stamp", "response_alert_id", "response_agency_id",
          "response_string", "latitude", "longitude", "position_stamp", "memberships",
          "position_expiration", "is_vehicle", "unit", "bearing"
  };

  public DbDevicesTable(Context context) {
    super(context);
  }

  @Override
  public String[] myFullProjection() {
      return fullProjection;
  }

  @Override
  public String myIdColumn() {
      return "_id";
  }

  @Override
  public String myTableName() {
      return "devices";
  }

  @Override
  public DbDevice parseRecord(Cursor c) {
    // Constructor arguments do not follow the projection order; for example, bearing comes before
    // position_stamp. The memberships and unit text columns are turned into objects by JsonUtil,
    // and is_vehicle is true only when the stored value is exactly 1.
    return new DbDevice(
      getInteger(c, "_id"),
      getText(c, "name"),
      getLong(c, "response_stamp"),
      getInteger(c, "response_alert_id"),
      getInteger(c, "response_agency_id"),
      getText(c, "response_string"),
      getDouble(c, "latitude"),
      getDouble(c, "longitude"),
      getDouble(c, "bearing"),
      getLong(c, "position_stamp"),
      JsonUtil.deserializeMemberships(getText(c, "memberships")),
      getLong(c, "position_expiration"),
      getInteger(c, "is_vehicle") == 1,
      JsonUtil.deserializeUnit(getText(c, "unit"))
    );
  }

}
