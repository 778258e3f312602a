package com.gallalor.common.event

/** Posted on EventBus once the OAID lookup has ended. */
class OaidResultEvent
