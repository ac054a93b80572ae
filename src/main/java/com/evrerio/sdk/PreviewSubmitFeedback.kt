package com.evrerio.sdk

/**
 * Always throws IllegalStateException; submission and idempotencyKey are never read.
 */
private suspend fun previewSubmitFeedback(
    submission: EvreRioFeedbackSubmission,
    idempotencyKey: String
): EvreRioFeedback = error("Not used in this preview")
