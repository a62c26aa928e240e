// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {

    void process(List<OrderResultInfo> orderResultInfos);
}
