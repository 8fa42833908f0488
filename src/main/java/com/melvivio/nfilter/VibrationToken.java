package com.melvivio.nfilter;

// Marker type of VibrationManager's one-argument constructor (only InstanceHolder calls it, with null).
class VibrationToken {
}
