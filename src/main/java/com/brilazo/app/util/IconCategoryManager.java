package com.brilazo.app.util;

import static com.brilazo.app.util.IconCategory.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static table mapping map-marker icon filenames to the categories they are grouped under. An icon
 * can belong to several categories, and anything not listed counts as OTHER.
 */
public class IconCategoryManager {
    /**
     * Keys are bare icon filenames and values are category lists. The map is filled only by the
     * static block and only read afterwards. Class initialization finishes before any caller can
     * use getCategories, so the plain HashMap is never written to while it is being read.
     */
    private static final Map<String, List<IconCategory>> iconCategories = new HashMap<>();
    static {
        // Short alias for OTHER. An icon mapped here gets the same result from getCategories as a
        // filename that is not in the map at all. The explicit entries still make the mapping
        // visible in this table.
        IconCategory o = OTHER;
        setCategories("icon-camera.png", o);
        setCategories("icon-car.png", o);
        setCategories("icon-cross.png", o);
        setCategories("icon-paw.png", o);
        setCategories("icon-person.png", o);
        setCategories("icon-shield.png", o);
        setCategories("icon-train.png", o);
        setCategories("icon-truck.png", o);
        setCategories("icon-flag.png", o);
        setCategories("icon-fuel.png", HAZARDS);
        setCategories("icon-hazard.png", HAZARDS);
        setCategories("icon-house.png", o);
        // Multi-category entries keep the order written, so getCategories("icon-hydrant.png")
        // returns FIRE first and then PREPLANS.
        setCategories("icon-hydrant.png", Arrays.asList(FIRE, PREPLANS));
        setCategories("icon-key.png", Arrays.asList(PREPLANS, ACCESS));
        setCategories("icon-no.png", PREPLANS);
        setCategories("icon-power.png", PREPLANS);
        setCategories("icon-tag.png", o);
        setCategories("icon-tags.png", o);
        setCategories("icon-wrench.png", o);
        setCategories("icon-star.png", o);
        // The four level icons are all IC only. New levels need their own entries, or they fall
        // through to OTHER.
        setCategories("level-01.png", IC);
        setCategories("level-02.png", IC);
        setCategories("level-03.png", IC);
        setCategories("level-04.png", IC);
        setCategories("emergency_medical_operation.png", Arrays.asList(IC, EMS));
        setCategories("ambulance.png", Arrays.asList(RESOURCES, EMS));
        setCategories("emt_station_location.png", Arrays.asList(INFRASTRUCTURE, EMS));
        setCategories("medical_evac_heli_station.png", Arrays.asList(INFRASTRUCTURE, EMS));
        setCategories("health_dept_facility.png", INFRASTRUCTURE);
        setCategories("hospital.png", Arrays.asList(INFRASTRUCTURE, EMS));
        setCategories("hospital_ship.png", Arrays.asList(INFRASTRUCTURE, EMS));
        setCategories("medical_facilities_outpatient.png", Arrays.asList(INFRASTRUCTURE, EMS));
        setCategories("morgue.png", INFRASTRUCTURE);
        setCategories("pharmacy.png", INFRASTRUCTURE);
        setCategories("triage.png", Arrays.asList(IC, EMS, FIRE));
        setCategories("aed_letters.png", Arrays.asList(PREPLANS, EMS));
        setCategories("poisoning.png", Arrays.asList(IC, EMS));
        setCategories("emergency_operation.png", IC);
        setCategories("emergency_collection-evac_point.png", IC);
        setCategories("emergency_incident_command_center.png", IC);
        setCategories("emergency_operations_center.png", IC);
        setCategories("emergency_public_service_center.png", IC);
        setCategories("emergency_public_info_center.png", IC);
        setCategories("emergency_shelter.png", Arrays.asList(IC, INFRASTRUCTURE));
        setCategories("emergency_staging_area.png", IC);
        setCategories("emergency_team.png", IC);
        setCategories("emergency_water_dist_center.png", INFRASTRUCTURE);
        setCategories("emergency_food_dist_center.png", INFRASTRUCTURE);
        setCategories("finance.png", IC);
        setCategories("incident_commander.png", IC);
        setCategories("logistics.png", IC);
        setCategories("operations.png", IC);
        setCategories("planning.png", IC);
        setCategories("public_information_officer.png", IC);
        setCategories("safety_officer.png", IC);
        setCategories("fire_suppression_operation.png", Arrays.asList(IC, FIRE));
        setCategories("fire_hydrant.png", Arrays.asList(FIRE, IC));
        setCategories("other_water_supply.png", Arrays.asList(IC, FIRE, WILDFIRE));
        setCategories("fire_station.png", INFRASTRUCTURE);
        setCategories("control_panel.png", Arrays.asList(PREPLANS, FIRE));
        setCategories("fdc.png", Arrays.asList(PREPLANS, FIRE));
        setCategories("fire_escape.png", Arrays.asList(PREPLANS, FIRE));
        setCategories("hose_connection.png", Arrays.asList(PREPLANS, FIRE));
        setCategories("knox_box.png", Arrays.asList(PREPLANS, FIRE));
        setCategories("law_enforcement_operation.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("atf.png", LAW_ENFORCEMENT);
        setCategories("border_patrol.png", LAW_ENFORCEMENT);
        setCategories("dea.png", LAW_ENFORCEMENT);
        setCategories("doj.png", LAW_ENFORCEMENT);
        setCategories("fbi.png", LAW_ENFORCEMENT);
        setCategories("police.png", LAW_ENFORCEMENT);
        setCategories("prison.png", Arrays.asList(LAW_ENFORCEMENT, INFRASTRUCTURE));
        setCategories("secret_service.png", LAW_ENFORCEMENT);
        setCategories("tsa.png", LAW_ENFORCEMENT);
        setCategories("us_coast_guard.png", LAW_ENFORCEMENT);
        setCategories("us_marshals_service.png", LAW_ENFORCEMENT);
        setCategories("air_accident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        // A one-element Arrays.asList stores the same thing as the single-category overload: a
        // list containing only LAW_ENFORCEMENT.
        setCategories("air_hijacking.png", Arrays.asList(LAW_ENFORCEMENT));
        setCategories("liaison_officer.png", IC);
        setCategories("sensor_operation.png", PREPLANS);
        setCategories("biological_sensor.png", Arrays.asList(PREPLANS, HAZMAT));
        setCategories("chemical_sensor.png", Arrays.asList(PREPLANS, HAZMAT));
        setCategories("intrusion_sensor.png", Arrays.asList(PREPLANS, LAW_ENFORCEMENT));
        setCategories("nuclear_sensor.png", Arrays.asList(PREPLANS, HAZMAT));
        setCategories("radiological_sensor.png", Arrays.asList(PREPLANS, HAZMAT));
        setCategories("civil_disturbance_incident.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("civil_demonstration.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("civil_displaced_population.png", IC);
        setCategories("civil_rioting.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("criminal_activity_incident.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("bomb_threat.png", Arrays.asList(IC, LAW_ENFORCEMENT, FIRE));
        setCategories("bomb.png", Arrays.asList(IC, LAW_ENFORCEMENT, FIRE));
        setCategories("bomb_explosion.png", Arrays.asList(IC, LAW_ENFORCEMENT, FIRE));
        setCategories("looting.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("shooting.png", Arrays.asList(IC, LAW_ENFORCEMENT));
        setCategories("fire_incident.png", Arrays.asList(IC, FIRE));
        setCategories("hot_spot.png", Arrays.asList(IC, FIRE));
        setCategories("non-residential_fire.png", Arrays.asList(IC, FIRE));
        setCategories("origin.png", IC);
        setCategories("residential_fire.png", Arrays.asList(IC, FIRE));
        setCategories("school_fire.png", Arrays.asList(IC, FIRE));
        setCategories("smoke.png", Arrays.asList(IC, FIRE));
        setCategories("special_needs_fire.png", Arrays.asList(IC, FIRE, HAZMAT));
        setCategories("wild_fire.png", Arrays.asList(IC, FIRE));
        setCategories("hazardous_incident.png", Arrays.asList(IC, FIRE, HAZMAT));
        setCategories("chemical_agent.png", Arrays.asList(IC, HAZMAT));
        setCategories("corrosive.png", HAZMAT);
        setCategories("corrosive_material.png", HAZMAT);
        setCategories("dangerous_when_wet.png", Arrays.asList(IC, HAZMAT));
        setCategories("dangerous_when_wet_napsg.png", HAZMAT);
        setCategories("explosive.png", HAZMAT);
        setCategories("flammable_gas.png", HAZMAT);
        setCategories("flammable_liquid.png", HAZMAT);
        setCategories("flammable_liquid_napsg.png", HAZMAT);
        setCategories("flammable_solid.png", HAZMAT);
        setCategories("flammable_solid_napsg.png", HAZMAT);
        setCategories("flammable_solids.png", HAZMAT);
        setCategories("non-flammable_gas.png", HAZMAT);
        setCategories("non_flammable_gas_22.png", HAZMAT);
        setCategories("flammable.png", HAZMAT);
        setCategories("flammable_gas_21.png", HAZMAT);
        setCategories("organic_peroxides.png", HAZMAT);
        setCategories("organic_peroxides_51.png", HAZMAT);
        setCategories("organic_peroxides_52.png", HAZMAT);
        setCategories("oxidizers.png", HAZMAT);
        setCategories("radioactive_material.png", HAZMAT);
        setCategories("spontaneously_combustible.png", HAZMAT);
        setCategories("spontaneously_combustible_napsg.png", HAZMAT);
        setCategories("toxic.png", HAZMAT);
        setCategories("toxic_gas.png", HAZMAT);
        setCategories("toxic_and_infectious.png", HAZMAT);
        setCategories("toxic_gas_napsg.png", HAZMAT);
        setCategories("acids.png", HAZMAT);
        setCategories("alkaline.png", HAZMAT);
        setCategories("blasting_agent_15.png", HAZMAT);
        setCategories("chlorine.png", HAZMAT);
        setCategories("class_9.png", HAZMAT);
        setCategories("combustible.png", HAZMAT);
        setCategories("dangerous.png", HAZMAT);
        setCategories("explosives_1.png", HAZMAT);
        setCategories("explosives_11.png", HAZMAT);
        setCategories("explosives_12.png", HAZMAT);
        setCategories("explosives_13.png", HAZMAT);
        setCategories("explosives_14.png", HAZMAT);
        setCategories("explosives_15.png", HAZMAT);
        setCategories("explosives_16.png", HAZMAT);
        setCategories("fuel_oil.png", HAZMAT);
        setCategories("gasoline.png", HAZMAT);
        setCategories("hot.png", HAZMAT);
        setCategories("infectious.png", HAZMAT);
        setCategories("inhalation_hazards.png", HAZMAT);
        setCategories("inhalation_hazards_23.png", HAZMAT);
        setCategories("oxygen_22.png", HAZMAT);
        setCategories("poison_gas.png", HAZMAT);
        setCategories("poisons.png", HAZMAT);
        setCategories("radioactive.png", HAZMAT);
        setCategories("store_away_from_food.png", HAZMAT);
        setCategories("fuel.png", PREPLANS);
        setCategories("unexploded_ordinance.png", Arrays.asList(LAW_ENFORCEMENT, FIRE));
        setCategories("unexploded_ordnance.png", HAZMAT);
        setCategories("air_incident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("marine_incident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("rail_incident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("vehicle_incident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("marine_accident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("marine_hijacking.png", Arrays.asList(LAW_ENFORCEMENT));
        setCategories("rail_accident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("rail_hijacking.png", Arrays.asList(LAW_ENFORCEMENT));
        setCategories("vehicle_accident.png", Arrays.asList(LAW_ENFORCEMENT, FIRE, EMS));
        setCategories("vehicle_hijacking.png", Arrays.asList(LAW_ENFORCEMENT));
        // Every filename in this group gets ACCESS alone. Because the single-category overload
        // runs once per name, each filename gets a separate list instead of one shared instance.
        for (String icon: Arrays.asList(
                "blocked_no_access.png",
                "no_fire_engine.png",
                "blocked_road.png",
                "bridge_do_not_cross.png",
                "clearance_low_height.png",
                "clearance_narrow.png",
                "no_ladder_truck_or_semi_truck_access.png",
                "no_turnaround.png",
                "no_turnaround_ladder_truck_or_semi_truck.png",
                "no_vehicle_access.png",
                "no_vertical_ladder_access.png",
                "poor_access_vehicle_general.png",
                "restricted_weight.png",
                "steep_access_vehicle.png",
                "aerial.png",
                "ladder_truck_access.png",
                "ambulance_access.png",
                "pumper_access.png",
                "small_vehicle.png",
                "walking_access_only.png",
                "water_access.png",
                "trail_access.png",
                "roof_access.png"
        )) setCategories(icon, ACCESS);

        // Icons from this point on belong to more than one group. Adding one here only requires
        // another setCategories call; the static block has no other step to keep in sync.
        setCategories("landing_zone.png", Arrays.asList(RESOURCES, ACCESS));
        setCategories("aerial_apparatus_ladder.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("arff.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("brush.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("engine_pumper.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("fire_boat.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("foam_tender.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("fuel_tender.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("hand_crew.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("hazmat.png", Arrays.asList(RESOURCES, HAZMAT));
        setCategories("hydraulic_crane.png", RESOURCES);
        setCategories("canine_search_and_rescue_team.png", RESOURCES);
        setCategories("crane_lattice.png", RESOURCES);
        setCategories("marine_launch_site.png", Arrays.asList(RESOURCES, ACCESS));
        setCategories("rehab.png", Arrays.asList(RESOURCES, EMS));
        setCategories("rescue.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("road_sweeper.png", RESOURCES);
        setCategories("scraper.png", RESOURCES);
        setCategories("snow_blower_front_loader.png", RESOURCES);
        setCategories("snow_blower_truck.png", RESOURCES);
        setCategories("snow_cat.png", RESOURCES);
        setCategories("snow_plow.png", RESOURCES);
        setCategories("snow_plow_loader_mounted.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("water_tender_tanker.png", Arrays.asList(RESOURCES, FIRE));
        setCategories("fire_helicopter.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("helitanker.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("bulldozer.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("front_excavator.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("grader.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("loader_tracked.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("loader.png", Arrays.asList(RESOURCES, WILDFIRE));
        setCategories("wheel_loader_backhoe.png", Arrays.asList(RESOURCES, WILDFIRE));

        // Arrays.asList is evaluated on each pass, so each of these filenames gets its own
        // [PREPLANS, UTILITIES] list rather than one list shared by all of them.
        for (String icon: Arrays.asList(
                "cng.png",
                "electrical.png",
                "fuel2.png",
                "gas.png",
                "lng.png",
                "oxygen.png",
                "solar_panel.png",
                "steam.png",
                "water_shutoff.png",
                "powerlines.png",
                "electrical_generator.png"
        )) setCategories(icon, Arrays.asList(PREPLANS, UTILITIES));

        // The icons in this run all include HAZARDS along with their USAR, FIRE or HAZMAT tags.
        // Removing HAZARDS from one of them would leave it only under its other categories.
        setCategories("animal_hazard.png", Arrays.asList(USAR, HAZARDS));
        setCategories("structure_damage.png", Arrays.asList(USAR, HAZARDS));
        setCategories("structure_destroyed.png", Arrays.asList(USAR, HAZARDS));
        setCategories("structure_failed.png", Arrays.asList(USAR, HAZARDS));
        setCategories("structure_no_damage.png", Arrays.asList(USAR, HAZARDS));
        setCategories("hazard_fire_other.png", Arrays.asList(USAR, FIRE, HAZARDS));
        setCategories("explosion_hazard.png", Arrays.asList(HAZARDS, FIRE, HAZMAT));
        setCategories("hazmat_release_hazard.png", Arrays.asList(HAZARDS, HAZMAT));
        setCategories("radiological_general_hazard.png", Arrays.asList(HAZARDS, HAZMAT));
        setCategories("nuclear_power_hazard.png", Arrays.asList(HAZARDS, HAZMAT));
        setCategories("structural_collapse_hazard.png", Arrays.asList(HAZARDS, FIRE));
        setCategories("mile_marker.png", INFRASTRUCTURE);
        setCategories("pre_plan.png", PREPLANS);
        setCategories("stairs.png", INFRASTRUCTURE);
        setCategories("streamflow_gaging_stations.png", INFRASTRUCTURE);
        setCategories("tsunami_tide_gauges.png", INFRASTRUCTURE);
    }

    /**
     * Takes the bare filename, for example "hospital.png", which gives [INFRASTRUCTURE, EMS]. It
     * never returns null or an empty list.
     */
    public static List<IconCategory> getCategories(String filenameProper) {
        // Lookup is an exact, case-sensitive match on the whole filename including ".png", so a
        // path prefix or different casing falls through to the default. Unknown names, and also
        // null (no null key is ever stored), get a new one-element list holding OTHER. Lists from
        // Arrays.asList have a fixed size: add or remove throws UnsupportedOperationException, but
        // set() works and would change the stored entry for every later caller.
        return iconCategories.getOrDefault(filenameProper, Arrays.asList(OTHER));
    }

    private static void setCategories(String filename, IconCategory category) {
        // Wraps a single category in a one-element list so that every stored value has the same
        // List type. Each call builds its own list, so no two filenames share a list instance.
        setCategories(filename, Arrays.asList(category));
    }

    private static void setCategories(String filename, List<IconCategory> categories) {
        // put replaces any earlier entry, so if a filename is registered twice, the later call
        // wins and the earlier categories are dropped without warning. The list is stored as
        // given, so its order is the order the caller sees.
        iconCategories.put(filename, categories);
    }
}
