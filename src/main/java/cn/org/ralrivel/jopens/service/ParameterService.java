package cn.org.ralrivel.jopens.service;

/*Setting Parameters for the JOPENS Application 
 *   
 * *******************************************************************/

public interface ParameterService {
	



}
