// Stand-in for the HC-03 SDK's ECG user profile type (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what the app hands to EcgTask.setUserProfile. The stand-in's ECG values come computed from the
// device, so it reads nothing from the profile.
package com.zendatro.infs;

public interface IUserProfile {
}
