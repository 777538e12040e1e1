package com.lantetix.rf.pages.main

import com.google.gson.reflect.TypeToken
import com.lantetix.core.entities.user.VehicleInfo
import java.util.ArrayList

/**
 * Gson TypeToken voor ArrayList<VehicleInfo> uit checkVehicles.
 */
class VehicleInfoListType : TypeToken<ArrayList<VehicleInfo>>()
