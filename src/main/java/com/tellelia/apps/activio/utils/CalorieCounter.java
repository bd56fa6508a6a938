package com.tellelia.apps.activio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalorieCounter {
	
	  public static final String MALE = "M";
	  public static final String FEMALE = "F";
	
	  /**
	 * returns calories spent by a full session
	 * @param birthDate person birth date
	 * @param weight person weigh
	 * @param gender person gender
	 * @param hrPerSecondArray heartbeat per train arrray
	 * @return approximate kilocalories
	 */
	  public static int calculateApproxCalories(Date birthDate,int weight, String gender, int[] hrPerSecondArray)
	    {
		  //get Age
		  int age = getAge(birthDate);
		 
		  //calc HR Minute avg
		  int[]avgHrPerMinute = makeMinArrFromSecArr(hrPerSecondArray);
		  
		  //calc HR full avg
		  int avgHr = calcAverageHr (hrPerSecondArray);
		  
		    float kiloCalories = 0;	
		    if (gender.equals(FEMALE))
		    {
		        
		        for (int currHr : avgHrPerMinute) {
		        	if (currHr > 0) {
		            float tempNum = (float) ((-20.4022 + (0.4472 * currHr) - (0.1263 * weight) + (0.074 * age)) / 4.184);
		            if (tempNum <0) tempNum =0;
		            	kiloCalories += tempNum;
		        	}  
		        }   
		        
		    }
		    else
		    {
		        for (int currHr : avgHrPerMinute) {
		        	if (currHr > 0) {
		        		float tempNum = (float) ((-55.0969 + (0.6309 * currHr) + (0.1988 * weight) + (0.2017 * age)) / 4.184);
		    		    if (tempNum <0) tempNum =0;
		        		kiloCalories += tempNum;
		        	}  
		        }   
		    }

		  
		    return   Math.round(adjustCalories ( kiloCalories , avgHr));
		}
	
	/**
	 * 
	 * @param calories calories estimated according to formula
	 * @param avgHr full session avg hr
	 * @return calories divided by the correction factor, unchanged if the factor is out of range
	 */
	  private static float adjustCalories (float calories , int avgHr)
	  {
		 double a = -0.4770101250723945;
		 double b = 0.0557982839926440;
		 double c = 201.9516176866296527;
		 double d = 1.7496595068186465;
		 
		  double emNumerator = (-1.0 *b) * avgHr;
		  
		  double x=d;
		  try{
			   x = a* Math.pow((1 - Math.exp(emNumerator)),c) + d;

			    
		     if (!(x < 0.1 || x > 10.0))
		     {
		         calories = (float) (calories/x);
		     }

			     
		  }catch(Exception e){
			  
		  }
	
		  return calories;
	  }
	
	/**
	 * 
	 * @param hrPerSecondArray HR array in seconds
	 * @return average of the positive HR values, 0 if none
	 */
	  private static int calcAverageHr(int[] hrPerSecondArray) {
		    int sum = 0; int count = 0; int avgHR =0;
		    for ( int hr : hrPerSecondArray ) {
		        if ( hr > 0 ) 
		        {
		        	sum += hr;
		        	count++;
		        }
		    }
		    
		  if (count != 0) avgHR = Math.round(sum / count);

		  return avgHR;
	  }
	
	/**
	 * make array of avg hr per min
	 * @param fullHrArray HR array in seconds
	 * @return avg HR per minute
	 */
	private static int [] makeMinArrFromSecArr(int [] fullHrArray){
		  int hrSecAvg=0;
		  int[] hrMinAvg;
		  int minCnt = 0;
		  int secondsOfArrayCroppedToFullMinutes = fullHrArray.length - fullHrArray.length % 60;

		  if (fullHrArray.length == secondsOfArrayCroppedToFullMinutes) hrMinAvg = new int[Math.round(secondsOfArrayCroppedToFullMinutes/60.0f)];
		  else hrMinAvg = new int[Math.round(secondsOfArrayCroppedToFullMinutes/60.0f) + 1];
		  //calculate avg HR per min

		  for (int i = 0; i < secondsOfArrayCroppedToFullMinutes; )
		  {
		      for (int j = 0; j < 60; j++)
		      {
		           hrSecAvg += fullHrArray[i];
		           i++;
		      }

		      hrMinAvg[minCnt] = Math.round(hrSecAvg/60.0f);
		      minCnt++;
		      hrSecAvg = 0;

		  }

		  //calc the last/undeveloped minute

		  for (int j = secondsOfArrayCroppedToFullMinutes; j < fullHrArray.length; j++)
		  {
		      hrSecAvg += fullHrArray[j];
		
		  }					

				  if (hrSecAvg != 0)
		  {
		      hrMinAvg[minCnt] = Math.round(hrSecAvg/(float)(fullHrArray.length - secondsOfArrayCroppedToFullMinutes)); 
		      //the last minute avg is at least 60
		      hrMinAvg[minCnt] = (hrMinAvg[minCnt] >= 60) ? hrMinAvg[minCnt] : 60; 
		  }
		  return hrMinAvg;
	};

	/**
	 * @param birthD tested person birthday
	 * @return age calc according birthday
	 */
	private static int getAge(Date birthD) {
	        Calendar birth = getCalendar(birthD);
	        Calendar today = getCalendar(new Date());
	        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
	        int month_difference = birth.get(Calendar.MONTH) - today.get(Calendar.MONTH);
	        int day_difference = birth.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
	        if ((month_difference > 0) || (month_difference == 0 && day_difference > 0))
	            age -= 1;
	        return age;
	    }
	
    private static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        if(date != null) {
            cal.setTime(date);
        }
        return cal;

    }
    
	public static Date stringToDateCalories(String text) {
		String textStr = text.replaceAll(" ", "-").replace(".", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(textStr);
		} catch (ParseException ex) {

		}
		return d;
	}
}
