/*
 * Lists the fixed set of channel code constants, including an undefined member.
 */
package de.meldalio.epg.backend.model;

public enum ChannelCode {
	undefined,
	sepgMpf,
	pmWeb,
	pmMobil,
	vlWeb,
	vcpMpf,
	mobile
}
