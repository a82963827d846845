package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;
import kd.bos.stub.Out;

/** Stand-in of the host's log service: entries are printed. */
public class LogServiceHelper {
    public static void addLog(AppLogInfo info) {
        Out.print("LOG", info);
    }
}
