package unnamed

import com.bytedance.topgo.service.UpgradeVersionService

/** Receives the end of an upgrade download for its service (RunnableDispatcher kinds 16 and 17). */
class UpgradeDownloadHandler(val service: UpgradeVersionService)
