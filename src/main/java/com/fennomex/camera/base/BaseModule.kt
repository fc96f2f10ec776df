package com.fennomex.camera.base

/** A module's holder of what the app hands it at start (the guide module's StatisticsHolder). */
abstract class BaseModule
