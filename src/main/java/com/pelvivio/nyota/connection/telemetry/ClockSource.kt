package com.pelvivio.nyota.connection.telemetry

object ClockSource {
    @JvmStatic
    fun calculateFadeOutAndInAlphas(x: Float, a: FloatArray) {
        //calculate the alpha for fading out / fading in
        if (x <= 0.5f)//fade out first half of animation, fade in last half of animation
        {
            // a needs two slots; x = 0.25 gives a[0] = 0.5, and x = 0.75 gives a[1] = 0.5.
            a[0] = 1.0f - 2.0f * x
            a[1] = 0.0f
        } else {
            a[0] = 0.0f
            a[1] = 2.0f * x - 1.0f
        }
    }
}
