/*
 * Query type names; query sends the chosen constant's name to the server.
 */
package com.dorridex.way.SoroushIman;

/**
 * An enum for specifying various query types
 */
public enum QueryTypes {

	ALI,
	
	GET_SCORE,
	
	GET_WEEKLY_SCORE,
	
	GET_ALL_TIME_SCORE,
	
	UPDATE_SCORE,
	
	SERVER_PROCESS
}
