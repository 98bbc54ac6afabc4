// Stand-in for the HC-03 SDK's IBleDev (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry): the device link a
// task belongs to.
package com.zendatro.whealthService.util;

public interface IBleDev {

    Communicate getCommunicate();
}
