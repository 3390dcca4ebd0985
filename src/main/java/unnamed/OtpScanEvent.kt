package unnamed

// EventBus event: an OTP QR code was scanned; type is "otp_add" or "otp_migration".
class OtpScanEvent(val content: String, val type: String)
