package de.meldalio.epg.backend;

/**
 * List of possible platform identifiers.
 *
 */
public enum PlatformId 
{
	Stu,
	Vtu0,
	Vtu1,
	Vtu2,
	Wirk	
}
