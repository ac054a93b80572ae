package com.evrerio.sdk

/**
 * Always throws IllegalStateException; submission and text are never read.
 */
private suspend fun previewSubmitFeedback(
    submission: EvreRioFeedbackSubmission,
    text: String
): EvreRioFeedback = error("Not used in this preview")
