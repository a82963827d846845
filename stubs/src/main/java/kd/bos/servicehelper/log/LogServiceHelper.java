package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.AppLogInfo;
import kd.bos.stub.Out;

/** Stand-in of the host's log service: entries are kept in memory and printed. */
public class LogServiceHelper {
    public static final List<AppLogInfo> LOGS = new ArrayList<>();

    public static void addLog(AppLogInfo info) {
        LOGS.add(info);
        Out.print("LOG", info);
    }
}
